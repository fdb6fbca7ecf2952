/*
 * Full-screen viewer for a single Bitmap passed in by the launching intent, with a close icon
 * standing in for the up arrow.
 */
package com.ixnemex.wassup.maker.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ixnemex.wassup.maker.R;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        ImageView result = findViewById(R.id.result);
        // The launching intent must carry extras with a Bitmap under "data"; missing extras or
        // another type make this line throw.
        Bitmap image = (Bitmap) getIntent().getExtras().get("data");
        result.setImageBitmap(image);
    }
}

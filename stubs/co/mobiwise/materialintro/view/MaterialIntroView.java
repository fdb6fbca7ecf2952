/*
 * Lays a one-time overlay on an activity's decor view: Builder fills the view's fields and show()
 * reads them, so setUsageId must come before show(), and the target must be set before the overlay
 * draws or is clicked.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * Small replacement of the intro overlay library. After the delay it lays a dimmed overlay over the
 * activity with a circle left clear around the target and the info text; a tap closes it and, with
 * performClick(true), clicks the target. A usage id is shown once: it is remembered in
 * SharedPreferences. Each enum of the shape package has the one value the app uses, so the setters
 * for them only keep the chain going.
 */
public class MaterialIntroView extends FrameLayout
{
    private static final String PREFERENCES="material_intro";
    private final Paint dim=new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView info;
    private View target;
    private String usageId;
    private long delayMillis;
    private boolean fade,performClick;

    public MaterialIntroView(Context context)
    {
        super(context);
        setWillNotDraw(false);
        dim.setColor(0xB0000000);
        info=new TextView(context);
        info.setTextColor(0xFFFFFFFF);
        info.setGravity(Gravity.CENTER);
        info.setPadding(48,48,48,48);
        addView(info,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
                if(performClick)
                {
                    target.performClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int[] overlay=new int[2];
        int[] spot=new int[2];
        getLocationInWindow(overlay);
        target.getLocationInWindow(spot);
        Path path=new Path();
        path.setFillType(Path.FillType.INVERSE_WINDING);
        path.addCircle(spot[0]-overlay[0]+target.getWidth()/2f,spot[1]-overlay[1]+target.getHeight()/2f,
            Math.max(target.getWidth(),target.getHeight())/2f,Path.Direction.CW);
        canvas.drawPath(path,dim);
    }

    private void show(final Activity activity)
    {
        final SharedPreferences preferences=activity.getSharedPreferences(PREFERENCES,Context.MODE_PRIVATE);
        if(preferences.getBoolean(usageId,false))
        {
            return;
        }
        activity.getWindow().getDecorView().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialIntroView.this,
                    new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                if(fade)
                {
                    setAlpha(0f);
                    animate().alpha(1f);
                }
                preferences.edit().putBoolean(usageId,true).apply();
            }
        },delayMillis);
    }

    public static class Builder
    {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity)
        {
            this.activity=activity;
            view=new MaterialIntroView(activity);
        }

        /**
         * The library shows a pulsing dot on the focus when this is enabled; this stub ignores the
         * flag.
         */
        public Builder enableDotAnimation(boolean enable)
        {
            return this;
        }

        /**
         * The library shows an info icon beside the text when this is enabled; this stub ignores
         * the flag.
         */
        public Builder enableIcon(boolean enable)
        {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity)
        {
            return this;
        }

        public Builder setFocusType(Focus focus)
        {
            return this;
        }

        public Builder setShape(ShapeType shape)
        {
            return this;
        }

        public Builder setDelayMillis(int delayMillis)
        {
            view.delayMillis=delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable)
        {
            view.fade=enable;
            return this;
        }

        public Builder performClick(boolean performClick)
        {
            view.performClick=performClick;
            return this;
        }

        public Builder setInfoText(CharSequence text)
        {
            view.info.setText(text);
            return this;
        }

        public Builder setTarget(View target)
        {
            view.target=target;
            return this;
        }

        public Builder setUsageId(String usageId)
        {
            view.usageId=usageId;
            return this;
        }

        public MaterialIntroView show()
        {
            view.show(activity);
            return view;
        }
    }
}

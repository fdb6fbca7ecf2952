#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml): puts the classes of the AARs on the class paths (those of
# the tests' AARs in target/test-aar-classes, which surefire adds), makes R and the resource apk with
# Debian's aapt, builds the libwebp JNI glue of stubs/ and tells Robolectric where the manifest and
# the resources are.
# Arguments: the project folder, the JDK folder, the framework-res.apk that aapt links against.
set -euo pipefail
base=$1; jdk=$2; framework=$3; t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"
res=(); packages=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case $aar in */aar-test/*) out=$t/test-aar-classes ;; *) out=$t/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1; fi
  done
  if [ "$out" = "$t/classes" ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I "$framework" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$base/stubs/com/google/webp/libwebp.c" \
  -lwebp -o "$t/native/libwebp.so"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixnemex.wassup.maker\n' \
  "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

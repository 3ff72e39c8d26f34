#!/usr/bin/env bash
# Unpacks the Android libraries (AARs, the apklib) that Maven copied to target/android-libs, puts their classes on
# the class path (target/classes), and runs aapt over the app's and the libraries' resources: R sources into
# target/generated-sources/android, the packaged resources into target/resources.ap_ and the Robolectric config.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")/.."
t=$PWD/target
libs=$t/android-libs; out=$t/android-unpacked; gen=$t/generated-sources/android
mkdir -p "$out" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res_args=(); extra=()
for f in "$libs"/*.aar "$libs"/*.apklib; do
  [ -e "$f" ] || continue
  name=$(basename "$f"); d=$out/${name%.*}
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
    touch "$d/.done"
  fi
  case $name in androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    extra+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [[ $name == *.apklib ]]; then
    # ViewPagerIndicator ships as sources: the two classes the app uses join the generated sources
    mkdir -p "$gen/com/viewpagerindicator"
    cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$gen/com/viewpagerindicator/"
  fi
done
extra+=(com.evdarix.lib.pdf.library)
IFS=:; packages="${extra[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t/resources.ap_" \
  --extra-packages "$packages"
# The first commit holds its own com.gartatia.android.Manifest: the generated twin is dropped
rm -f "$gen/${pkg//.//}/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS

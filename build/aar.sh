#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes; androidx.test's AARs in target/test-libs, which surefire adds to
# the tests' class path: Robolectric needs them), and runs Debian's aapt: R.java for the app and
# for each library package that reads an R, and the resources apk that Robolectric reads through
# test_config.properties.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    out=$t/classes
    case $name in monitor-*|espresso-*) out=$t/test-libs ;; esac
    if [ -f "$dir/classes.jar" ] && [ ! -f "$out/.$name" ]; then
        unzip -qo "$dir/classes.jar" -d "$out" && touch "$out/.$name"
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case $name in monitor-*|espresso-*) ;; *) packages+=("$package") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.apk"
# the first commit has its own Manifest.java
rm -f "$t/generated-sources/r/com/evvitix/mbc2ndscreenandroid/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.evvitix.mbc2ndscreenandroid
PROPS

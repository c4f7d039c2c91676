#!/usr/bin/env bash
# Called by the build (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes where javac, kotlinc and the tests see them, and runs Debian's aapt over the
# app's and the libraries' resources to make R (for the app and each library package) and the
# resource APK that Robolectric reads.
set -euo pipefail
target=$1 framework=$2 basedir=$3 android_all=$4

unpack() { # unpack <aar folder> <class output folder>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
    done
    rm -rf "$2/META-INF"
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=() packages=()
for dir in "$target"/aar/*; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.brilelia.cuto.android$' | sort -u | paste -sd:)

mkdir -p "$target/generated-sources/r" "$target/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_merged_resources=$basedir/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.brilelia.cuto.android
EOF

# kotlinc reads the android classes from here, not from android-all (see pom.xml).
if [ ! -d "$target/android-classes/android" ]; then
    mkdir -p "$target/android-classes"
    (cd "$target/android-classes" && jar xf "$android_all" android)
fi

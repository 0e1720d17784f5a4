#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the support library AARs onto the
# class path, links the app's resources with aapt into target/app.ap_ and R.java, and tells
# Robolectric where they are.
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/assets" \
         "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    # An AAR's assets join the app's, as in an Android build (MaterialLetterIcon loads its font).
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/assets/"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && [ "$pkg" != "com.example.ivbaranov.ma" ] && packages+=("$pkg")
    fi
done
# PaymentActivity's page loads jquery-1.8.0.min.js from the assets: the npm registry serves no
# browser build of 1.8, so the nearest one with dist/jquery.min.js is taken under that name.
if [ ! -f "$target/assets/jquery-1.8.0.min.js" ]; then
    (cd "$target" && npm pack --silent jquery@1.11.3 >/dev/null && tar -xzf jquery-1.11.3.tgz package/dist/jquery.min.js \
        && cp package/dist/jquery.min.js assets/jquery-1.8.0.min.js)
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -A "$target/assets" -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.evrario.nbaagc2016
PROPS

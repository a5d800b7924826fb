#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs that
# maven-dependency-plugin copied into target/aar/{main,test}, puts their classes on the class
# path (main AARs into target/classes, test-only ones into target/test-classes), links the app's
# and the main AARs' resources with Debian's aapt into target/app.ap_, compiles the R classes and
# writes the config through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/gen-r"
mkdir -p "$T/aar-x" "$T/gen-r" "$T/classes" "$T/test-classes"

res=()
pkgs=()
for scope in main test; do
  for aar in "$T"/aar/"$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -f "$T/aar/main/$name.aar" ] && continue
    x="$T/aar-x/$name"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
    for jar in "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    [ "$scope" = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # AAPT1 knows neither <id name=.../> nor the API 31 attribute android:lStar.
      find "$x/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      res+=(-S "$x/res")
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$T/gen-r" -F "$T/app.ap_" \
  --extra-packages "$extra"

# androidx.core reads ColorStateListItem_android_lStar: point it at core's own lStar index.
core_r="$T/gen-r/androidx/core/R.java"
if [ -f "$core_r" ]; then
  idx=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r" | head -1)
  grep -q 'ColorStateListItem_android_lStar' "$core_r" ||
    sed -i "s/\(public static final int ColorStateListItem_lStar *= *[0-9]*;\)/\1 public static final int ColorStateListItem_android_lStar=$idx;/" "$core_r"
fi
find "$T/gen-r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.evnonex.girlhood
EOF

#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
# 1. copies src/main/java to target/src, less the files listed in build/excluded.txt (or in
#    the file that $EXCLUDED names);
# 2. unpacks every AAR that Maven copied to target/aars, its classes into target/classes;
# 3. runs aapt once over the app's and every AAR's resources: R classes in
#    target/generated-sources/r, binary resources in target/resources.ap_;
# 4. tells Robolectric where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src" && mkdir -p "$T/src" && cp -a src/main/java/. "$T/src/"
EXCLUDED=${EXCLUDED:-build/excluded.txt}
if [ -f "$EXCLUDED" ]; then
  { grep -v '^\s*\(#\|$\)' "$EXCLUDED" || true; } | while read -r f; do rm -rf "$T/src/$f"; done
fi

mkdir -p "$T/aar" "$T/classes" "$T/assets"
packages=()
res_args=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done2" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt v10 (API 29) knows neither a bare <id> in values, nor a format on an android:
    # attribute, nor android:lStar (API 31)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    # kotlinc finds a library's top-level functions (bundleOf, viewModelScope...) by its .kotlin_module
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$T/classes" -x 'META-INF/*'; done
    touch "$dir/.done2"
  fi
  # assets of every AAR (threetenabp's TZDB.dat) go into the app's assets
  [ -d "$dir/assets" ] && mkdir -p "$T/assets" && cp -r "$dir/assets/." "$T/assets/"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done

mkdir -p "$T/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# androidx.core reads android:lStar (API 31), which aapt v10 cannot declare: point the missing
# index at the library's own lStar attribute, so colour state lists still inflate
find "$T/generated-sources/r" -name R.java -exec grep -l 'int ColorStateListItem_lStar' {} + | while read -r r; do
  grep -q 'ColorStateListItem_android_lStar =' "$r" || sed -i -E \
    's#^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$r"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

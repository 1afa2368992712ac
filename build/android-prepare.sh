#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources: unzips the AARs that Maven copied to
# target/aar/{main,test}, puts their classes into target/classes or target/test-classes, runs aapt
# (R for the app and every library, target/resources.ap_) and writes Robolectric's
# com/android/tools/test_config.properties.
# Usage: android-prepare.sh BASEDIR BUILD_DIR
# Environment: AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk)
set -euo pipefail

basedir=$(cd "$1" && pwd)
mkdir -p "$2"
build=$(cd "$2" && pwd)
aapt=${AAPT:-aapt}
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
robo=$build/generated-test-resources/robolectric

die() { echo "android-prepare: $*" >&2; exit 1; }
command -v "$aapt" >/dev/null || die "aapt not found (apt-get install -y aapt)"
[ -f "$framework_res" ] || die "$framework_res missing (apt-get install -y android-framework-res)"
[ -f "$manifest" ] || die "$manifest missing"

# package="..." of an AndroidManifest.xml (empty if none)
package_of() {
  local m
  m=$(grep -E -o -m1 '(^|[[:space:]])package="[^"]*"' "$1" || true)
  m=${m#*\"}
  printf '%s' "${m%\"}"
}

shopt -s nullglob
main_aars=("$build"/aar/main/*.aar)
test_aars=("$build"/aar/test/*.aar)

# 1. each AAR into a directory of the same name without .aar
for aar in "${main_aars[@]}" "${test_aars[@]}"; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    touch "$dir"
  fi
done

# 2. classes of the AARs onto the class paths
extract_classes() { # destdir aar...
  local dest=$1 aar jar
  shift
  mkdir -p "$dest"
  for aar in "$@"; do
    for jar in "${aar%.aar}/classes.jar" "${aar%.aar}"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
extract_classes "$build/classes" "${main_aars[@]}"
extract_classes "$build/test-classes" "${test_aars[@]}"

# 3. aapt: the app's res first (the first -S wins), then each main AAR's res
res_args=(-S "$basedir/src/main/res")
packages=()
for aar in "${main_aars[@]}"; do
  dir=${aar%.aar}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # an empty R.txt means the library has no resources and its code uses no R class
  if [ -s "$dir/R.txt" ]; then
    pkg=$(package_of "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
rm -rf "$gen"
mkdir -p "$gen"
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework_res" "${res_args[@]}" "${extra_args[@]}" \
  -J "$gen" -F "$build/resources.ap_"

# 4. Robolectric's build-system API file, read from the test class path by RobolectricTestRunner
app_package=$(package_of "$manifest")
[ -n "$app_package" ] || die "no package attribute in $manifest"
mkdir -p "$robo/com/android/tools"
cat > "$robo/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$build/resources.ap_
android_custom_package=$app_package
PROPS

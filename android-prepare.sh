#!/bin/bash
# Run by Maven in generate-sources (after maven-dependency-plugin copied every AAR to target/aar-files).
# Needs Debian packages: aapt android-framework-res unzip
#  1. unpacks each AAR to target/aar/<name>/ and its classes.jar + libs/*.jar into target/classes
#  2. aapt: R.java for the app package and every AAR package, merged resources -> target/resources.ap_
#  3. compiles the R classes into target/classes
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where the resources are
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "android-prepare.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
manifest=src/main/AndroidManifest.xml
pkg_of() { grep -m1 -o 'package="[^"]*"' "$1" | cut -d'"' -f2; }
app_pkg=$(pkg_of $manifest)
rm -rf target/aar target/r && mkdir -p target/aar target/r target/classes target/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
for aar in target/aar-files/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$app_pkg" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M $manifest "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$app_pkg
PROPS
rm -rf target/aar-files   # so that an AAR dropped or upgraded in the pom can't linger without `mvn clean`

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and compiles the app's
# and the libraries' resources with Debian's aapt into R classes and target/resources.ap_.
# The app keeps its hand-written R.java, so aapt's R of the app's own package is dropped.
set -euo pipefail
aars=$1 target=$2
app=com.melretra.pastpapersalevel
libres=() pkgs=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt 10 knows API 29: drop newer resources and rewrite what it can't read.
      rm -rf "$d"/res/*-v3?
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      find "$d"/res/layout* -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    fi
  fi
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    libres+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -F "$target/resources.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libres[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen"
rm -f "$gen/${app//.//}/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS

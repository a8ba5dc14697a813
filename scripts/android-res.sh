#!/usr/bin/env bash
# Unpacks the .aar dependencies copied to target/aar, puts each classes.jar on the class path
# (target/classes), and has Debian's aapt make R and the resources .ap_ (with the assets) that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
cd target/aar
for f in *.aar; do
  d=${f%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$f")
  # Old aapt reads neither android:lStar nor <id name=".."/>.
  if [ -d "$d/res" ]; then
    grep -rl lStar "$d/res" | xargs -r sed -i -e 's/android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d'
  fi
  if [ -f "$d/res/values/values.xml" ]; then
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
  fi
done
mkdir -p ../classes
cd ../classes
for j in ../aar/*/classes.jar; do jar xf "$j"; done
cd ../..
mkdir -p target/generated-sources/r
S=''
P='com.common.pay'
for d in target/aar/*/; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I "$fw" \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$P"
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=magic.wizard.roguelike.games
PROPS

#!/bin/bash
# Resource step of the build (run by Maven in "initialize"): puts the unpacked AARs' classes on the class path,
# packages src/main/res with every AAR's res through Debian's aapt into the resource table that
# Robolectric loads, generates R for the app and each library package, writes Robolectric's
# test_config.properties, and builds the native stand-in libraries from stubs/jni.
set -e
cd "$(dirname "$0")/.."
T=target
A=$T/aars
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r $T/generated-test-resources/com/android/tools $T/native

# 0. unpack each AAR that Maven copied to target/aars
for f in $A/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d" && unzip -qo "$f" -d "$d"
done

# 1. the classes of every AAR go into target/classes, which is on the compile and test class paths
if [ ! -f $T/classes/.aars ] || [ -n "$(find $A -maxdepth 1 -name '*.aar' -newer $T/classes/.aars)" ]; then
  mkdir -p $T/classes
  for j in $A/*/classes.jar $A/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes >/dev/null
  done
  touch $T/classes/.aars
fi

# 2. aapt1 reads no <id name=".."/> tag: rewrite it in the unpacked copies
RES=()
PKGS=()
for d in $A/*/; do
  if [ -d "$d/res" ]; then
    grep -rl '<id name=' "$d/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    RES+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"

# 3. where Robolectric finds the manifest, the resource table and the assets
B=$(pwd)
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P

# 4. native stand-ins (stubs/jni/<lib>.c -> lib<lib>.so)
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/jni/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$n.so "$c"
done

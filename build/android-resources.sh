#!/usr/bin/env bash
# Extracts the AARs, runs aapt on the app and library resources (R classes, resource apk), and writes
# the test config that Robolectric reads.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
TEST_CLASSES=${3:?test output directory}
JAVA_HOME_DIR=${4:-${JAVA_HOME:-}}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "[android-resources.sh] installing aapt android-framework-res" >&2
    apt-get update -qq >&2 && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >&2
  else
    echo "[android-resources.sh] need Debian packages aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
    exit 1
  fi
fi

# --- extract AARs (plexus-archiver has no 'aar' unarchiver, so maven-dependency-plugin can't)
extract() { # $1 = archive, $2 = destination
  rm -rf "$2" && mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "${JAVA_HOME_DIR:+$JAVA_HOME_DIR/bin/}jar" xf "$1")
  fi
}
for kind in main test; do
  for aar in "$TARGET/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    extract "$aar" "${aar%.aar}"
  done
done

GEN="$TARGET/generated-sources/aapt"
APK="$TARGET/proto-resources.ap_"
rm -rf "$GEN" && mkdir -p "$GEN"

args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK"
      -S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")

extra=()
for aar in "$TARGET"/aars/main/*/; do
  aar=${aar%/}
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra+=("$pkg")
  # later -S directories have lower priority: app resources override library ones
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
done
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi

echo "[android-resources.sh] aapt ${args[*]}" >&2
aapt "${args[@]}"

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS

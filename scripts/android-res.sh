#!/usr/bin/env bash
# Android resources and AAR class path for a plain Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in phase generate-sources, after maven-dependency-plugin:build-classpath
# has listed every AAR dependency (compile and test scope) in target/aars.txt. It
#   1. unpacks each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#      which is how AAR classes get on the compile and test class path,
#   2. copies each AAR's res/ and rewrites the aapt2-only constructs that Debian's aapt 1 rejects,
#   3. runs aapt against Debian's API-29 framework-res: R.java for the app and every library package
#      that has resources -> target/generated-sources/r; compiled resources -> target/resources.ap_,
#   4. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
MANIFEST=$ROOT/src/main/AndroidManifest.xml
APP_RES=$ROOT/src/main/res
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

props=$T/test-classes/com/android/tools/test_config.properties
if [ -f "$T/resources.ap_" ] && [ -f "$props" ] && [ -d "$T/generated-sources/r" ] && [ -z "$(find \
    "$ROOT/pom.xml" "$0" "$MANIFEST" "$APP_RES" "$T/aars.txt" -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi

unz() { # unz ARCHIVE DIR [patterns...]: unzip if present (fast), else the JDK's jar tool (all entries)
  local a=$1 d=$2; shift 2
  if command -v unzip >/dev/null; then unzip -q -o "$a" "$@" -d "$d" 2>/dev/null || [ $? -eq 11 ]  # 11: a pattern matched nothing
  else (cd "$d" && jar xf "$a"); fi
}

rm -rf "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/classes"
mkdir -p "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$(dirname "$props")"

mapfile -t aars < <(tr ':' '\n' < "$T/aars.txt" | sed '/^$/d')
res_args=() pkgs=()
for a in "${aars[@]}"; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unz "$a" "$d" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/aar-res/$n"
    # aapt 1 rejects: <id name=".."/> (aapt2 shorthand); a format on a framework attr inside a
    # declare-styleable (constraintlayout); android:lStar (API 31, unknown to API-29 framework-res)
    find "$T/aar-res/$n" -path '*/values*' -name '*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res_args+=(-S "$T/aar-res/$n")
  fi
  # a library needs its own R class only if it has resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -S "$APP_RES" "${res_args[@]}" \
  -I "$FW" "${extra[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar, dropped above:
# alias it to the index of the library's own lStar attribute so the field exists.
{ grep -rl 'int ColorStateListItem_lStar = ' "$T/generated-sources/r" || true; } | xargs -r sed -E -i \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$props" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-res.sh: ${#aars[@]} AARs, R.java for $app_pkg + ${#pkgs[@]} library packages"

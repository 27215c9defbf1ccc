#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/ into
#  - classes on the class path (classes.jar + libs/*.jar unzipped into target/classes or target/test-classes)
#  - one aapt (v1) run over app res + every AAR's res: R.java for the app and every AAR package,
#    and a resources apk for Robolectric.
# Usage: android-res.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK MIN_SDK TARGET_SDK
set -euo pipefail
base=$1 out=$2 fw=$3 min_sdk=$4 target_sdk=$5

unzip_into() {  # unzip JAR DIR (each jar's MANIFEST.MF would only overwrite the previous one)
  unzip -q -o "$1" -d "$2"
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode() {  # explode DIR_OF_AAR_FILES UNPACK_DIR CLASSES_DIR
  local src=$1 dst=$2 classes=$3 f n
  mkdir -p "$dst" "$classes"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    rm -rf "$dst/$n"; mkdir -p "$dst/$n"
    unzip -q -o "$f" -d "$dst/$n"
    if [ -f "$dst/$n/classes.jar" ]; then unzip_into "$dst/$n/classes.jar" "$classes"; fi
    for j in "$dst/$n"/libs/*.jar; do if [ -e "$j" ]; then unzip_into "$j" "$classes"; fi; done
  done
  return 0
}
explode "$out/aar-main" "$out/aar/main" "$out/classes"
explode "$out/aar-test" "$out/aar/test" "$out/test-classes"

res_args=() pkgs=()
for d in "$out"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Two aapt2-isms that aapt v1 rejects, rewritten in the unpacked copy without changing meaning:
    #  <id name="x"/>  (lifecycle >= 2.3, savedstate >= 1.1)  ->  <item type="id" name="x"/>
    #  <attr format="dimension" name="android:translationX"/> inside a declare-styleable (constraintlayout 2.x):
    #     a format on a framework attr reference is ignored by aapt2 but is a redefinition for aapt v1 -> drop it
    { grep -rlZE --include='*.xml' '<id |<attr [^>]*"android:[^"]*"' "$d/res" || true; } | xargs -0 -r sed -i -E \
      -e 's#<id ([^>]*)/>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" \
  --min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/app-resources.apk"

#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, then compiles app + AAR resources with
# Debian's aapt (v1) into R.java files and a resource apk for Robolectric.
# Usage: aapt-package.sh <aar-files-dir> <aar-unpack-dir> <manifest> <app-res-dir> <gen-dir> <out.ap_> <extra-pkgs a:b:c>
set -euo pipefail
aar_files=$1 aar_dir=$2 manifest=$3 app_res=$4 gen=$5 out=$6 extra=$7
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
jar=${JAVA_HOME:+$JAVA_HOME/bin/}jar
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

shopt -s nullglob
# 1. target/aar/<group.artifact-version>/{classes.jar,res/,R.txt,AndroidManifest.xml,...}
mkdir -p "$aar_dir"
for d in "$aar_dir"/*/; do   # drop AARs that left the dependency set (e.g. after a version bump)
  d=${d%/}; [ -f "$aar_files/$(basename "$d").aar" ] || rm -rf "$d"
done
for f in "$aar_files"/*.aar; do
  d="$aar_dir/$(basename "$f" .aar)"
  [ -f "$d/.unpacked" ] && continue   # released AARs never change for a given version
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && "$jar" xf "$f")
  # aapt v1 does not know aapt2's <id name="x"/> shorthand
  if [ -d "$d/res" ]; then
    { grep -rlZ --include='*.xml' '<id ' "$d/res" || true; } | xargs -0 -r sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
  fi
  touch "$d/.unpacked"
done

# 2. aapt: app res first (wins on overlap), then every AAR's res; R classes for the app package,
#    the given extra packages and every AAR package whose R.txt is non-empty
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
app_pkg=$(pkg_of "$manifest")
res_args=(-S "$app_res")
pkgs=(${extra//:/ })
for d in "$aar_dir"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$app_pkg" | sort -u | paste -sd: -)

echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R packages: $app_pkg:$extra_pkgs"
rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$out")"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$out" --extra-packages "$extra_pkgs"

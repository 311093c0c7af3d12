#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes where javac and the tests see them,
# and links all resources (app + AARs) with Debian's aapt into one resource package
# plus R.java files for the app's package and for every AAR's package.
#
# Arguments (all passed by the pom, see exec-maven-plugin there):
#   1 main AAR list   file written by dependency:build-classpath (':'-separated, Maven's order)
#   2 test AAR list   same, for test-only AARs (androidx.test:monitor, ...)
#   3 project base dir        4 build directory (target)
#   5 classes dir             6 test-classes dir
#   7 R source dir            8 resource package (.ap_) to write
#   9 framework-res.apk      10 local Maven repository (names the unpack folders)
#  11 extra R packages of the app, ':'-separated (may be empty)
set -euo pipefail
shopt -s inherit_errexit nullglob

main_list=$1 test_list=$2 basedir=$3 build=$4 classes=$5 test_classes=$6
r_dir=$7 ap=$8 framework=$9 local_repo=${10} app_extra=${11:-}
manifest=$basedir/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

aar_root=$build/aars
mkdir -p "$aar_root" "$classes" "$test_classes" "$r_dir"

# package="..." of a manifest
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# the list files have no trailing newline: add one so that `read` sees the last entry
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

# unpack one AAR (again only when the .aar is newer) into $aar_root/<group>_<artifact>_<version>
# and copy the classes of classes.jar and libs/*.jar into $2; sets $unpacked to the folder
unpack() {
  local aar=$1 into=$2 name jar
  # two AARs may share a file name (android.arch.core:runtime, android.arch.lifecycle:runtime)
  case "$aar" in
    "$local_repo"/*) name=$(dirname "${aar#"$local_repo"/}"); name=${name//\//_} ;;
    *) name=$(basename "$aar" .aar)-$(printf '%s' "$aar" | cksum | cut -d' ' -f1) ;;
  esac
  unpacked=$aar_root/$name
  if [ ! -f "$unpacked/.unpacked" ] || [ "$aar" -nt "$unpacked/.unpacked" ]; then
    rm -rf "$unpacked"; mkdir -p "$unpacked"
    unzip -qq -o "$aar" -d "$unpacked"
    touch "$unpacked/.unpacked"
  fi
  for jar in "$unpacked/classes.jar" "$unpacked"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # -u: only files newer than those already there
    unzip -qq -o -u "$jar" -d "$into"
  done
  rm -f "$into/META-INF/MANIFEST.MF"
}

res_args=(-S "$basedir/src/main/res")          # the app's res first: it wins over the AARs
packages=()
[ -n "$app_extra" ] && IFS=':' read -r -a packages <<< "$app_extra"

while IFS= read -r aar; do
  unpack "$aar" "$classes"
  [ -d "$unpacked/res" ] && res_args+=(-S "$unpacked/res")
  # an R class for the AAR's package, if its code can refer to one (symbols in R.txt, or own res)
  if [ -f "$unpacked/AndroidManifest.xml" ] &&
     { [ -s "$unpacked/R.txt" ] || [ -n "$(find "$unpacked/res" -type f -print -quit 2>/dev/null)" ]; }; then
    pkg=$(manifest_package "$unpacked/AndroidManifest.xml")
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < <(read_list "$main_list")

while IFS= read -r aar; do
  unpack "$aar" "$test_classes"
done < <(read_list "$test_list")

# one R per package name, not the app's own (aapt writes that one anyway)
app_pkg=$(manifest_package "$manifest")
extra=$( ((${#packages[@]})) && printf '%s\n' "${packages[@]}" | awk -v app="$app_pkg" 'NF && $0 != app && !seen[$0]++' | paste -sd: || true)

asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")

rm -rf "$r_dir"; mkdir -p "$r_dir"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" "${extra_args[@]}" \
  -J "$r_dir" \
  -F "$ap"

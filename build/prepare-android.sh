#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their
# classes in target/classes, and links the app's and the libraries' resources with Debian's aapt into
# target/generated-sources/r (the R classes) and target/resources.ap_ (handed to Robolectric).
# Argument: the framework-res.apk that aapt links against.
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"

packages=()
res_dirs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt 1 links against API 29: drop the API 31 lStar attribute (its styleable entry becomes a local attribute
    # android_lStar, so core's R keeps the field ColorStateListItem_android_lStar that its colour-list inflater
    # reads), write <id> items in the older form, and give framework attributes no format of their own.
    if [ -d "$dir/res" ]; then
      { grep -rl 'lStar\|<id name=\|format="[a-z|]*" name="android:' "$dir/res" || true; } | while read -r f; do
        sed -i -e 's/ *android:lStar="[^"]*"//g' \
               -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' \
               -e 's/<id name=/<item type="id" name=/g' \
               -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$f"
      done
    fi
    touch "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

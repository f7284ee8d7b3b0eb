#!/usr/bin/env bash
# Unpacks each AAR given into its own folder, puts its classes into target/classes and has aapt
# make the R classes and the resource package target/app.ap_ from the app's and the AARs' res/.
set -e
rm -rf target/aar
mkdir -p target/classes target/generated-sources/r
res=()
i=0
for aar in "$@"; do
  d=$PWD/target/aar/$((i++))
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J target/generated-sources/r -F target/app.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout

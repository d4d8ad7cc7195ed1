# Unpacks each AAR that Maven copied to target/aar, puts its classes in target/classes and links
# the app's resources with theirs through Debian's aapt 1, which writes R for every package.
set -e
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt 1 reads the AARs' XML after these plain replacements.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /g' -e 's/"@id\//"@+id\//g' \
      -e 's/format="float" name="android:/name="android:/g' -e 's/format="dimension" name="android:/name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)

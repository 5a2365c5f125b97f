#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the classpath, res to aapt) and compiles the app's
# resources with Debian's aapt into R classes and target/resources.ap_ (loaded by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # aapt1 reads older resource syntax only.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
        -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # The old support libraries clash with androidx on attribute formats: their R classes are
    # made from the androidx resources of the same names.
    case "$name" in com.android.support.*) ;; *) res+=(-S "$dir/res") ;; esac
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview and lifecycle-viewmodel-savedstate R classes are committed with fixed ids.
    case "$pkg" in androidx.cardview|androidx.lifecycle.viewmodel.savedstate) ;; *) pkgs+=("$pkg") ;; esac
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r ${extra:+--extra-packages "$extra"} \
  -A src/main/assets -F $t/resources.ap_

#!/usr/bin/env bash
# Build step that the Android Gradle plugin would do: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class paths, merges the manifest's ${applicationId}, and runs Debian's aapt
# to make R.java and the resource package (.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.zalsator.libcommon
# packages whose R the sources already hold
OWN_R="androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate"

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/unpacked
res=(-S src/main/res)
extra=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d $out
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 wants <item type="id"> where newer AARs write <id>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      case " $OWN_R $PKG " in *" $p "*) ;; *) extra+=("$p") ;; esac
    fi
  done
done

sed "s/\${applicationId}/$PKG/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
common=(package -f --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml "${res[@]}" -I $FW)
aapt "${common[@]}" -m -J $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${extra[*]}")"
# the package Robolectric loads carries the test app's assets
assets=(); [ -d src/test/assets ] && assets=(-A src/test/assets)
aapt "${common[@]}" "${assets[@]}" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF

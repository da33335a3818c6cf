#!/bin/sh
# Unpacks the AndroidX AARs that Maven copied to <target>/aars, puts their classes on the
# class path (<target>/classes), and links the app's and the libraries' resources with aapt:
# R.java for every package, and the resource table Robolectric loads in tests.
set -e
target=${1:-target}
case $target in /*) ;; *) target=$(pwd)/$target;; esac
root=$(pwd)
cd $target/aars
for f in *.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d
  (cd $d && jar xf ../$f classes.jar res AndroidManifest.xml 2>/dev/null || true)
  [ -d $d/res ] && grep -rl --include=*.xml '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
  [ -f $d/classes.jar ] && (cd ../classes && jar xf ../aars/$d/classes.jar)
done
cd $root
mkdir -p $target/test-classes
for f in $target/test-aars/*.aar; do (cd $target/test-aars && jar xf $(basename $f) classes.jar && cd ../test-classes && jar xf ../test-aars/classes.jar && rm ../test-aars/classes.jar); done
res=""; pkgs=""
for d in $target/aars/*; do [ -d $d/res ] && res="$res -S $d/res"; [ -f $d/AndroidManifest.xml ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; done
mkdir -p $target/generated-sources/r $target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $target/generated-sources/r \
  -F $target/resources.ap_ --extra-packages ${pkgs#:}
cat > $target/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOT

#!/bin/bash
# Called by the build (generate-sources): puts the classes of the androidx jars and AARs that
# maven-dependency-plugin copied to target/libs into target/classes, links app + library resources
# with Debian's aapt into target/resources.ap_, checks the ids of the hand-written R.java against
# aapt's, compiles the libraries' R classes and points Robolectric at them.
set -e
cd "$(dirname "$0")"
X=target/aar-x R=target/generated-sources/r
rm -rf $X $R && mkdir -p $X $R target/classes target/test-classes/com/android/tools
for f in target/libs/*.aar; do d=$X/$(basename $f .aar) && unzip -qo $f -d $d; done
for j in target/libs/*.jar $X/*/classes.jar $X/*/libs/*.jar; do unzip -qo $j -d target/classes; done
# aapt 1 (Debian) knows neither <id name=..> nor the API 31 attributes android:lStar and android:dataExtractionRules
sed -i 's/<id name=/<item type="id" name=/; /<attr name="android:lStar"\/>/d' $X/*/res/values*/*.xml
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M target/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' $X/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J $R --extra-packages \
  $(for d in $X/*; do [ ! -s $d/R.txt ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd:)
# the app's R is hand-written (src/main/java); aapt's copy only serves to check its ids
mv $R/com/pririvik/hub/R.java target/aapt-R.java
for f in $(grep -o '[A-Za-z0-9_]* = 0x[0-9a-f]*' src/main/java/com/pririvik/hub/R.java | tr -d ' '); do
  grep -q "int $f;" target/aapt-R.java || { echo "R.java: $f is not aapt's id; pin it in res/values/public.xml"; exit 1; }
done
javac -nowarn -d target/classes $(find $R -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
P

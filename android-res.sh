#!/bin/sh
# Puts the AARs' classes on the class path and makes R with Debian's aapt (see ../shared/BUILD.md).
set -e
T=target; W=$T/android; rm -rf $W; mkdir -p $W/aar $W/res $W/gen $T/classes $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$W/aar/$n; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
done
cp -r src/main/res $W/res/app
mkdir -p $W/res/app/xml; mv $W/res/app/navigation/* $W/res/app/xml/; rmdir $W/res/app/navigation
grep -rl '@navigation/' $W/res/app | xargs -r sed -i 's#@navigation/#@xml/#g'
S="-S $W/res/app"
for d in $W/aar/*; do [ -d $d/res ] && S="$S -S $d/res"; done
find $W/res/app $W/aar/*/res -name '*.xml' | xargs sed -i -E \
  -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
  -e 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $W/gen --output-text-symbols $W -F $T/resources.ap_
for d in $W/aar/*; do
  [ -s $d/R.txt ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  f=$W/gen/$(echo $p | tr . /)/R.java; [ -f $f ] && continue; mkdir -p $(dirname $f)
  awk -v p=$p 'NR==FNR { v[$2" "$3]=$4; for (i=5;i<=NF;i++) v[$2" "$3]=v[$2" "$3]" "$i; next }
    FNR==1 { print "package " p ";\npublic final class R {" }
    { k=$2" "$3; if (!(k in v)) next; c[$2]=c[$2] "  public static " ($1=="int[]"?"final int[] ":"final int ") $3 " = " ($1=="int[]"?"{" substr(v[k],2,length(v[k])-2) "}":v[k]) ";\n" }
    END { for (t in c) print " public static final class " t " {\n" c[t] " }"; print "}" }' $W/R.txt $d/R.txt > $f
done
javac -nowarn -d $T/classes $(find $W/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.buhane.player\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Unpacks each AAR that Maven copied to $1, adds its classes to target/classes and merges its resources
# with the app's against framework-res.apk ($2): writes R for the app and for every library package,
# and the resource package that Robolectric loads. ratingdialog, built on the old support libraries,
# is first turned to androidx by Jetifier, whose classpath is $3.
set -e
java -cp "$3" build/Jetify.java "$1"/ratingdialog-*.aar
res=() packages=()
mkdir -p target/classes target/generated-sources/r
for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" || [ $? = 11 ]
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$2" -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_

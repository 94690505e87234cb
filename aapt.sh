#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar libraries, puts their classes on the
# class path (target/classes; test aars into target/aar-test-classes, which surefire adds) and lets Debian's aapt make R and
# target/nlmmaster.apk (manifest, resources, assets) from src/main and the aars' res.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
res=() pkgs=()
unpack() { # aar, classes folder
	local dir="$target/aar-x/$(basename "$1" .aar)" jar
	rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$2"
	done
	# support-compat's res clashes with androidx.core's: its R still comes from --extra-packages
	case "$(basename "$1")" in support-compat-*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do unpack "$aar" "$target/aar-test-classes"; done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
	-A "$root/src/main/assets" -J "$target/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/nlmmaster.apk"

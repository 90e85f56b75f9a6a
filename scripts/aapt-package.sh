#!/usr/bin/env bash
# Packs src/main/AndroidManifest.xml, src/main/res and src/main/assets with Debian's aapt into
# <build>/resources.ap_. Every resource that com/mivatec/skin/R.java names keeps its id there,
# through a public.xml made from that R.java, so the R classes in the sources stay valid.
# Usage: aapt-package.sh <build dir> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
build=$1
framework=$2
manifest=src/main/AndroidManifest.xml
work=$build/aapt
rm -rf "$work"
mkdir -p "$work/scratch1" "$work/scratch2" "$work/gen/values" src/main/assets

# 1. The resources that res/ defines, with the ids aapt would give them.
aapt package -f -M "$manifest" -S src/main/res -I "$framework" \
  -J "$work/scratch1" --output-text-symbols "$work"

# 2. public.xml: each resource named both in R.txt and in R.java keeps R.java's id.
awk '
  FNR == NR {
    if ($1 == "int" && $2 != "styleable") have[$2 " " $3] = 1
    next
  }
  /public static final class/ { type = $5; next }
  /public static final int [A-Za-z_0-9]+ *= *[0-9]+;/ {
    line = $0
    sub(/.*public static final int /, "", line)
    split(line, kv, /[ =;]+/)
    if ((type " " kv[1]) in have) {
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", kv[1]
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%06x\"/>\n", type, kv[1], kv[2] - 2130706432
    }
  }
' "$work/R.txt" src/main/java/com/mivatec/skin/R.java > "$work/public.body"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$work/public.body"; echo '</resources>'; } \
  > "$work/gen/values/public.xml"

# 3. The package itself.
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$work/gen" -S src/main/res \
  -A src/main/assets -I "$framework" -J "$work/scratch2" -F "$build/resources.ap_"

#!/bin/bash
# classes.sh LIST DIR [SKIP]: unzips classes.jar and libs/*.jar of each AAR named in LIST (a path-separated
# list, as dependency:build-classpath writes it) into DIR, leaving out the AARs also named in SKIP.
set -euo pipefail
list=$1 dir=$2 skip=${3:-}
mkdir -p "$dir"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
# build-classpath writes no trailing newline: add one, or `read` drops the last AAR
{ cat "$list"; echo; } | tr ':' '\n' | grep -v '^$' > "$tmp/aars" || true
if [ -n "$skip" ]; then { cat "$skip"; echo; } | tr ':' '\n' | grep -v '^$' > "$tmp/skip" || true
  grep -vxF -f "$tmp/skip" "$tmp/aars" > "$tmp/keep" || true; mv "$tmp/keep" "$tmp/aars"; fi
while read -r aar; do
  rm -rf "$tmp/x"; unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp/x" 2>/dev/null || true
  for jar in "$tmp/x/classes.jar" "$tmp/x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dir"; fi
  done
done < "$tmp/aars"

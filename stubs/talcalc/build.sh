#!/bin/sh
# Builds the stand-in calculation engine (not the real one) into <outdir>.
set -e
out="${1:?usage: build.sh <outdir>}"
mkdir -p "$out"
for n in m n t; do
	gcc -shared -fPIC -O2 -o "$out/libtalcalc_$n.so" "$(dirname "$0")/talcalc.c" -lm
done

#!/usr/bin/env bash
# Rewrites the compiler's <excludes> in pom.xml: the files that don't compile yet, found by compiling
# everything with javac against android-all and leaving out, round by round, each file with an error
# (no -sourcepath, so a left-out file is seen by none). Run from the project's root after `mvn compile`
# has run once (it needs target/generated-sources/aapt). Prints the files still left out.
set -euo pipefail
jar=$(find "${HOME}/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2" -name '*.jar' | head -1)
work=$(mktemp -d)
{ find src/main/java stubs target/generated-sources/aapt -name "*.java" 2>/dev/null || true; } | sort > "$work/in"
: > "$work/out"
while :; do
  rm -rf "$work/classes"; mkdir "$work/classes"
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$work/classes" -cp "$jar" @"$work/in" 2> "$work/err" || true
  { grep -oE '^[^ :]+\.java:[0-9]+: error' "$work/err" || true; } | sed 's/:[0-9]*: error//' | sort -u > "$work/bad"
  [ -s "$work/bad" ] || break
  cat "$work/bad" >> "$work/out"
  grep -vxF -f "$work/bad" "$work/in" > "$work/in2" || true; mv "$work/in2" "$work/in"
done
sed -e 's#^src/main/java/##' -e 's#^stubs/##' "$work/out" | sort -u > "$work/list"
python3 - "$work/list" <<'PY'
import sys, re
names = [l.strip() for l in open(sys.argv[1]) if l.strip()]
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % n for n in names)
pom = re.sub(r'(          <excludes>\n)(.*?)(          </excludes>)', lambda m: m.group(1) + body + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
PY
cat "$work/list"; echo "left out: $(wc -l < "$work/list")"
rm -rf "$work"

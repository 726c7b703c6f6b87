#!/usr/bin/env bash
# Compiles the whole of src/main/java (with stubs/ and the generated R) without stopping at errors and writes
# $BUILD_DIR/whole-tree.log (BUILD_DIR defaults to target), which ../shared/gapcount reads:
#   ../shared/gapcount target/whole-tree.log [PART]
# KOTLIN=0 skips the Kotlin files (faster; Java files that use Kotlin classes then miss them).
cd "$(dirname "$0")/.." || exit 2
B=$(realpath -m "${BUILD_DIR:-target}")
mkdir -p "$B"
if ! mvn -B -q -Dbuild.dir="$B" generate-sources > "$B/whole-tree-gen.log" 2>&1; then
  echo "generate-sources failed (aapt?): see $B/whole-tree-gen.log"; grep -E 'ERROR|error' "$B/whole-tree-gen.log" | head -20; exit 1
fi
[ -s "$B/classpath.txt" ] && [ "$B/classpath.txt" -nt pom.xml ] ||
  mvn -B -q -Dbuild.dir="$B" dependency:build-classpath -Dmdep.outputFile="$B/classpath.txt" > /dev/null
find "$PWD/src/main/java" "$PWD/stubs" "$B/generated-sources/r" -name '*.java' > "$B/whole-tree-files.txt"
rm -rf "$B/whole-tree-classes"; mkdir -p "$B/whole-tree-classes"
javac -J-Xmx3g -Xmaxerrs 100000 -nowarn -encoding UTF-8 --release 17 -d "$B/whole-tree-classes" \
  -cp "$(cat "$B/classpath.txt"):$B/classes" "@$B/whole-tree-files.txt" > "$B/whole-tree-javac.log" 2>&1
cp "$B/whole-tree-javac.log" "$B/whole-tree.log"
if [ "${KOTLIN:-1}" != 0 ]; then
  mvn -B -Pwhole-tree -Dbuild.dir="$B" compile > "$B/whole-tree-mvn.log" 2>&1
  # Kotlin 1.7 writes "FILE.kt: (LINE, COL) message": written as FILE.kt:LINE:COL: message for gapcount
  grep -E '^\[ERROR\] /.*\.kt: \(' "$B/whole-tree-mvn.log" |
    sed -E 's#^\[ERROR\] (/[^:]+\.kt): \(([0-9]+), ([0-9]+)\) #[ERROR] \1:\2:\3: #' >> "$B/whole-tree.log"
fi
echo "javac errors: $(grep -c ': error:' "$B/whole-tree-javac.log")"
[ "${KOTLIN:-1}" != 0 ] && echo "kotlin errors: $(grep -cE '^\[ERROR\] /.*\.kt: \(' "$B/whole-tree-mvn.log")"
echo "log: $B/whole-tree.log"

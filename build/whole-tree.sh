#!/usr/bin/env bash
# Compiles the whole of src/main/java (with stubs/ and the generated R) without stopping at errors and writes
# target/whole-tree.log, which ../shared/gapcount reads: ../shared/gapcount target/whole-tree.log [PART]
cd "$(dirname "$0")/.." || exit 2
mvn -B -Pwhole-tree compile > target/whole-tree-mvn.log 2>&1
{ cat target/whole-tree-javac.log; grep -E '^\[ERROR\] (file://)?/.*\.kt' target/whole-tree-mvn.log; } > target/whole-tree.log
grep -c 'error:' target/whole-tree-javac.log | sed 's/^/javac errors: /'
grep -cE '^\[ERROR\] (file://)?/.*\.kt' target/whole-tree-mvn.log | sed 's/^/kotlin errors: /'

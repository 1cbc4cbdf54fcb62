#!/bin/sh
# Starts the DSC tool (Teradata, Oracle, Netezza, DB2 to GaussDB) or, for -S mysql, the MySQL-to-DWS converter.
#   sh dsc.sh -V | --version | -H | --help
#   sh dsc.sh -S <teradata|oracle|netezza|db2> -I <input-folder> -O <output-folder> -M <bulk|blogic> [-T <gaussdba|gaussdbt>] [-L <log-folder>]
#   sh dsc.sh -S mysql -I <input-folder> -O <output-folder> [-L <log-folder>]
# Needs 002_huawei/target/dsctool.jar, built by "mvn -B package".
ROOT=$(cd "$(dirname "$0")" && pwd)
HOME_DIR="$ROOT/002_huawei"
JAR="$HOME_DIR/target/dsctool.jar"
if [ ! -f "$JAR" ]; then
    echo "$JAR not found, build it first with: mvn -B package"
    exit 1
fi

abspath() {
    case "$1" in
        /*) echo "$1" ;;
        *) echo "$(pwd)/$1" ;;
    esac
}

SOURCE=""; TARGET=""; INPUT=""; OUTPUT=""; TYPE=""; LOGDIR="$ROOT/log"
if [ $# -eq 1 ]; then
    SINGLE="$1"
else
    while [ $# -gt 0 ]; do
        case "$1" in
            -S|--source-db) SOURCE="$2"; shift 2 ;;
            -T|--target-db) TARGET="$2"; shift 2 ;;
            -I|--input-folder) INPUT=$(abspath "$2"); shift 2 ;;
            -O|--output-folder) OUTPUT=$(abspath "$2"); shift 2 ;;
            -M|--conversion-type) TYPE="$2"; shift 2 ;;
            -L|--log-folder) LOGDIR=$(abspath "$2"); shift 2 ;;
            *) echo "Unknown option: $1"; shift ;;
        esac
    done
fi

mkdir -p "$LOGDIR"
cd "$HOME_DIR" || exit 1
JAVA_OPTS="-Dconfig.dir=$HOME_DIR/config -DLOGFILE_PATH=$LOGDIR"

if [ -n "$SINGLE" ]; then
    exec java $JAVA_OPTS -cp "$JAR" com.huawei.db.migration.clu.CLMigrationUtility "$SINGLE"
fi
if [ "$(echo "$SOURCE" | tr 'A-Z' 'a-z')" = "mysql" ]; then
    exec java $JAVA_OPTS -cp "$JAR" com.huawei.hwclouds.scs.dws.DWSMain -S mysql -I "$INPUT" -O "$OUTPUT"
fi
if [ -n "$TARGET" ]; then
    exec java $JAVA_OPTS -cp "$JAR" com.huawei.db.migration.clu.CLMigrationUtility "$INPUT" "$OUTPUT" "$SOURCE" "$TYPE" "$TARGET"
fi
exec java $JAVA_OPTS -cp "$JAR" com.huawei.db.migration.clu.CLMigrationUtility "$INPUT" "$OUTPUT" "$SOURCE" "$TYPE"

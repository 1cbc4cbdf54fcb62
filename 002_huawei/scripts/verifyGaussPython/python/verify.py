"""Runs the files DSC converted in the target database and reports which statements ran and
which failed, per file and in total.

    python verify.py <migrationType> <toolHome> <targetDir> <targetDb>

migrationType is BULK or BLOGIC, toolHome the folder holding config/gaussdb.properties, targetDir
the DSC output folder (converted files under <targetDir>/output, statement ranges under
<targetDir>/rangeMapper) and targetDb gaussdba or gaussdbt. The password is read from the
environment variable gaussdb-password.

gaussdba: each file runs through gsql in one session; each failing statement is named by the line
gsql gives. gaussdbt: each statement of a file, by the line range in its rangeMapper file, runs
through zsql on its own and is named by that range; a file without ranges runs as a whole.
"""
import os
import re
import subprocess
import sys
import tempfile

ERROR_LINE = re.compile(r"^\S*?:(\d+): (ERROR:.*)$", re.M)
ERROR_TEXT = re.compile(r"(?:^|(?<=: ))ERROR:.*|GS-\d+.*", re.M)
RANGE = re.compile(r"^\s*(\d+)\s*-\s*(\d+)\s*$")


def read_properties(path):
    values = {}
    with open(path, encoding="utf-8") as prop_file:
        for line in prop_file:
            line = line.strip()
            if line and not line.startswith("#") and "=" in line:
                key, value = line.split("=", 1)
                values[key.strip()] = value.strip()
    return values


def run(command, env=None):
    """Returns the exit status and the merged output of a client run."""
    proc = subprocess.run(command, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, env=env)
    return proc.returncode, proc.stdout.decode("utf-8", "replace")


def gsql_command(conf, sql_file):
    return ["gsql", "-d", conf["gaussdb-name"], "-p", conf["gaussdb-port"], "-U", conf["gaussdb-user"],
            "-h", conf["gaussdb-ip"], "-q", "-f", sql_file]


def zsql_command(conf, password, sql_file):
    connect = conf["gaussdb-user"] + "/" + password + "@" + conf["gaussdb-ip"] + ":" + conf["gaussdb-port"]
    return ["zsql", connect, "-q", "-f", sql_file]


def verify_gsql(conf, password, sql_file):
    """Returns (statements run, None when unknown; [(where, message)] of the failed ones)."""
    status, output = run(gsql_command(conf, sql_file), dict(os.environ, PGPASSWORD=password))
    failed = [("line " + line, message) for line, message in ERROR_LINE.findall(output)]
    if status != 0 and not failed:
        failed.append(("the file", output.strip() or "exit status %d" % status))
    return None, failed


def zsql_error(conf, password, sql_file):
    """Returns the error of a zsql run of the file, None when it ran cleanly."""
    status, output = run(zsql_command(conf, password, sql_file))
    error = ERROR_TEXT.search(output)
    if status != 0 or error:
        return error.group(0) if error else output.strip()
    return None


def verify_zsql(conf, password, sql_file, range_file):
    if not os.path.isfile(range_file):
        error = zsql_error(conf, password, sql_file)
        return None, [] if error is None else [("the file", error)]
    with open(sql_file, encoding="utf-8", errors="replace") as script:
        lines = script.readlines()
    with open(range_file, encoding="utf-8") as ranges:
        statements = [RANGE.match(entry) for entry in ranges]
    statements = [(int(found.group(1)), int(found.group(2))) for found in statements if found]
    failed = []
    for first, last in statements:
        handle, part_file = tempfile.mkstemp(suffix=".sql")
        with os.fdopen(handle, "w", encoding="utf-8") as part:
            part.write("".join(lines[first - 1:last]))
        try:
            error = zsql_error(conf, password, part_file)
        finally:
            os.remove(part_file)
        if error is not None:
            failed.append(("lines %d-%d" % (first, last), error))
    return len(statements), failed


def main(argv):
    if len(argv) != 5:
        print("Usage: python verify.py <migrationType> <toolHome> <targetDir> <gaussdba|gaussdbt>")
        return 1
    migration_type, home, target_dir, target_db = argv[1], argv[2], argv[3], argv[4].lower()
    password = os.environ.get("gaussdb-password", "")
    conf = read_properties(os.path.join(home, "config", "gaussdb.properties"))
    output_dir = os.path.join(target_dir, "output")
    range_dir = os.path.join(target_dir, "rangeMapper")
    print("Verifying the %s output of %s in %s" % (migration_type, output_dir, target_db))
    files = passed = statements = failed_statements = 0
    unknown = False
    for folder, _, names in sorted(os.walk(output_dir)):
        for name in sorted(names):
            sql_file = os.path.join(folder, name)
            relative = os.path.relpath(sql_file, output_dir)
            try:
                if target_db == "gaussdbt":
                    count, failed = verify_zsql(conf, password, sql_file, os.path.join(range_dir, relative))
                else:
                    count, failed = verify_gsql(conf, password, sql_file)
            except OSError as error:
                print("Unable to run the %s client: %s" % ("zsql" if target_db == "gaussdbt" else "gsql", error))
                return 1
            files += 1
            passed += 0 if failed else 1
            failed_statements += len(failed)
            if count is None:
                unknown = True
                print("%s: %s, %d statement(s) failed" % (relative, "FAILED" if failed else "PASSED", len(failed)))
            else:
                statements += count
                print("%s: %s, %d of %d statement(s) ran, %d failed"
                      % (relative, "FAILED" if failed else "PASSED", count - len(failed), count, len(failed)))
            for where, message in failed:
                print("    failed at %s: %s" % (where, message))
    total = "Total: %d file(s), %d passed, %d failed; " % (files, passed, files - passed)
    if unknown:
        total += "%d statement(s) failed" % failed_statements
    else:
        total += "%d of %d statement(s) ran, %d failed" % (statements - failed_statements, statements,
                                                          failed_statements)
    print(total)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))

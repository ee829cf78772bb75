#!/usr/bin/env python3
"""Finds the files of src/main/java and stubs/ that compile: compiles everything with javac, drops each file that
has an error, and repeats until the rest compiles. Needs `mvn initialize` (or build/resources.sh) and
`mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt` once.
  build/fixpoint.py            writes build/excluded.txt and the pom's excludes
  build/fixpoint.py --check P  writes nothing; prints the errors of the files whose path contains P
                               (first round, everything compiled together) and the files left out."""
import subprocess, re, sys, os, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
cp = open('target/cp.txt').read().strip() + ':target/classes'
def find(cmd):
    return sorted(subprocess.run(cmd, shell=True, capture_output=True, text=True).stdout.split())
allf = find("find src/main/java stubs -name '*.java' 2>/dev/null")
extra = find("find target/generated-sources/r -name '*.java'")
check = (sys.argv[2] if len(sys.argv) > 2 else '/') if sys.argv[1:2] == ['--check'] else None
out = tempfile.mkdtemp()
inc, first = set(allf), None
while True:
    lst = os.path.join(out, 'files.txt')
    open(lst, 'w').write('\n'.join(sorted(inc) + extra))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8', '-source', '8',
                        '-target', '8', '-d', out, '-cp', cp, '@' + lst], capture_output=True, text=True)
    if first is None: first = r.stderr
    bad = set(m.group(1) for m in re.finditer(r'^((?:src/main/java|stubs)/\S+\.java):\d+: error', r.stderr, re.M))
    other = [l for l in r.stderr.splitlines() if re.match(r'^target/\S+\.java:\d+: error', l)]
    print('round: %d files, %d with errors' % (len(inc), len(bad)), file=sys.stderr)
    if other:
        print('\n'.join(other[:50]), file=sys.stderr)
    if r.returncode == 0 or not bad:
        if r.returncode: print(r.stderr[-3000:], file=sys.stderr)
        break
    inc -= bad
excluded = sorted(set(allf) - inc)
if check is not None:
    blocks = re.split(r'\n(?=\S+\.java:\d+: error)', first)
    print('\n'.join(b for b in blocks if check in b.split(':')[0]))
    print('\nleft out (%d):' % len([f for f in excluded if check in f]))
    print('\n'.join(f for f in excluded if check in f))
else:
    open('build/excluded.txt', 'w').write('\n'.join(excluded) + '\n')
    subprocess.run([sys.executable, 'build/excludes.py'], check=True)
    print('%d of %d files compile; %d left out' % (len(inc), len(allf), len(excluded)))

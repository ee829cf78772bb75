#!/usr/bin/env python3
"""Writes the compiler's excludes into pom.xml from build/excluded.txt (files of src/main/java and stubs/
that do not compile yet): a folder whose files are all out is named as <folder>/*.java."""
import os, re, collections
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
out = [l.strip() for l in open('build/excluded.txt') if l.strip()]
by = collections.defaultdict(list)
for f in out:
    by[os.path.dirname(f)].append(f)
lines = []
for d in sorted(by):
    every = sorted(n for n in os.listdir(d) if n.endswith('.java'))
    root = 'stubs/' if d.startswith('stubs') else 'src/main/java/'
    rel = d[len(root):]
    if sorted(os.path.basename(f) for f in by[d]) == every:
        lines.append(rel + '/*.java')
    else:
        lines += [f[len(root):] for f in sorted(by[d])]
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % l for l in lines)
pom = re.sub(r'(<!--EXCLUDES-->\n).*?(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)

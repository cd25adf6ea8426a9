#!/usr/bin/env python3
"""Pins each resource that src/main/res defines to the id that the given R.java gives it.

Writes target/generated-res/values/public.xml (and ids.xml declaring every R.id name), which
aapt packs as an overlay beside src/main/res, so that the packed resources match R.java.
"""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = os.path.join(root, "src/main/java/com/zenvitia/storageservice/R.java")
res = os.path.join(root, "src/main/res")
out = os.path.join(root, "target/generated-res/values")

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.search(r"public static final int (\w+) = (-?\d+|0x[0-9a-fA-F]+);", line)
	if m and kind not in ("styleable",):
		ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)

defined = {}
for folder in sorted(os.listdir(res)):
	kind = folder.split("-")[0]
	for name in sorted(os.listdir(os.path.join(res, folder))):
		path = os.path.join(res, folder, name)
		if kind == "values":
			text = open(path, encoding="utf-8").read()
			for t, n in re.findall(r'<(string|color|dimen|style|item type="\w+"|declare-styleable|attr)\s[^>]*?name="([^"]+)"', text):
				t = re.sub(r'item type="(\w+)"', r"\1", t)
				if t in ("declare-styleable",):
					continue
				defined.setdefault(t, {})[n.replace(".", "_")] = n
		else:
			defined.setdefault(kind, {})[name.split(".")[0]] = name.split(".")[0]

os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for n in sorted(set(ids.get("id", {})) - set(defined.get("id", {}))):
		f.write('\t<item type="id" name="%s"/>\n' % n)
	f.write("</resources>\n")
with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, names in sorted(ids.items()):
		have = dict((n, n) for n in names) if kind == "id" else defined.get(kind, {})
		for n in sorted(have):
			if n in names:
				f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, have[n], names[n]))
	f.write("</resources>\n")

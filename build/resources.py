# Build step (run by the pom in generate-sources): unpacks the AAR libraries onto the class path
# and compiles the app's and the libraries' resources with Debian's aapt (v1), making R.
import os, re, shutil, subprocess, sys, zipfile
target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
aars, libres = os.path.join(target, "aars"), os.path.join(target, "res-lib")

def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                with zipfile.ZipFile(z.open(n)) as jar:
                    for e in jar.namelist():
                        if not e.endswith("/") and e != "META-INF/MANIFEST.MF":
                            jar.extract(e, dest)

# aapt v1 (Android 10) cannot read parts of current library resources; rewrite those parts.
NEW_API = re.compile(r"-v(3[1-9]|[4-9]\d)(-|$)")
def filter_res(src, dest, macros):
    for root, dirs, files in os.walk(src):
        rel = os.path.relpath(root, src)
        if NEW_API.search(os.path.basename(root)):
            dirs[:] = []; continue
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for f in files:
            p, q = os.path.join(root, f), os.path.join(dest, rel, f)
            if not f.endswith(".xml"):
                shutil.copy(p, q); continue
            t = open(p, encoding="utf-8").read()
            t = re.sub(r"<macro [^>]*/>|<macro [^>]*>.*?</macro>", "", t, flags=re.S)
            t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
            t = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", r"\1", t)
            t = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", r"<attr \1", t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", t)
            t = re.sub(r"<dimen name=\"([^\"]+)\">([\d.]+%)</dimen>", r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = t.replace('="@id/', '="@+id/')
            open(q, "w", encoding="utf-8").write(t)

def aar_list(kind):
    d = os.path.join(target, "aar-files", kind)
    return sorted(os.path.join(d, f) for f in os.listdir(d) if f.endswith(".aar")) if os.path.isdir(d) else []

stamp = os.path.join(aars, "stamp")
main_aars, test_aars = aar_list("main"), aar_list("test")
key = "\n".join(main_aars + test_aars + [open(__file__).read()])
packages = []
if not (os.path.exists(stamp) and open(stamp).read() == key):
    shutil.rmtree(aars, ignore_errors=True); shutil.rmtree(libres, ignore_errors=True)
    macros = {}
    for a in main_aars:
        with zipfile.ZipFile(a) as z:
            for n in z.namelist():
                if n.startswith("res/values") and n.endswith(".xml"):
                    for m in re.finditer(r"<macro name=\"([^\"]+)\">(.*?)</macro>", z.read(n).decode("utf-8"), re.S):
                        macros[m.group(1)] = m.group(2).strip()
    for a in main_aars:
        name = os.path.basename(a)[:-4]
        out = os.path.join(aars, name)
        with zipfile.ZipFile(a) as z:
            z.extractall(out)
        unpack_classes(a, os.path.join(target, "classes"))
        if os.path.isdir(os.path.join(out, "res")):
            filter_res(os.path.join(out, "res"), os.path.join(libres, name), macros)
    for a in test_aars:
        unpack_classes(a, os.path.join(target, "test-classes"))
    open(stamp, "w").write(key)

for name in sorted(os.listdir(aars)):
    d = os.path.join(aars, name)
    rtxt = os.path.join(d, "R.txt")
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        packages.append(re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1))
packages.append("com.tools.fakecall")

appres = os.path.join(target, "res-app")
shutil.rmtree(appres, ignore_errors=True)
filter_res(os.path.join(base, "src/main/res"), appres, {})
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
os.makedirs(os.path.join(target, "tmp"), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_"), "-S", appres]
for name in sorted(os.listdir(libres)):
    cmd += ["-S", os.path.join(libres, name)]
if os.path.isdir(os.path.join(base, "src/main/assets")):
    cmd += ["-A", os.path.join(base, "src/main/assets")]
cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

cfg = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.beldafen.fakecall.prankfriend\n"
            % (os.path.join(target, "resources.ap_"), os.path.join(base, "src/main/AndroidManifest.xml")))

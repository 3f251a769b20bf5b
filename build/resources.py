#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
classes on the class path (target/classes; the test AARs in target/aars-test on target/test-classes), and
runs Debian's aapt over src/main/res and the AARs' res/ (rewritten where AAPT1 refuses them).
It writes R.java for the app and every library package, target/resources.ap_ and the
test_config.properties that Robolectric reads."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
aars = os.path.join(target, 'aars')
unpacked = os.path.join(target, 'aar')
framework = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')


def unpack(aar, out):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    stamp = dest + '.stamp'
    if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar)):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out, [n for n in z.namelist() if not n.startswith('META-INF/')])
        open(stamp, 'w').close()
    return name, dest


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def dedupe_styleables(text):
    def block(m):
        seen = set()
        def attr(a):
            key = a.group(1)
            if key in seen:
                return ''
            seen.add(key)
            return a.group(0)
        return re.sub(r'<attr\s+[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', block, text, flags=re.S)


def rewrite(src, dest, macros):
    for folder in os.listdir(src):
        v = re.search(r'-v(\d+)(?:-|$)', folder)
        if v and int(v.group(1)) >= 30:
            continue
        for fname in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, fname)
            out = os.path.join(dest, folder, fname)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not fname.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = read(path)
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
            text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
            text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
            if folder.startswith('color'):
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                          r'<item format="fraction" name="\1" type="dimen">\2</item>', text)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            if folder.startswith('values'):
                text = dedupe_styleables(text)
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)


def main():
    test_aars = os.path.join(target, 'aars-test')
    for a in os.listdir(test_aars):
        unpack(os.path.join(test_aars, a), os.path.join(target, 'test-classes'))
    libs = [unpack(os.path.join(aars, a), os.path.join(target, 'classes'))
            for a in sorted(os.listdir(aars)) if a.endswith('.aar')]
    macros = {}
    for _, dest in libs:
        values = os.path.join(dest, 'res', 'values')
        if os.path.isdir(values):
            for f in os.listdir(values):
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', read(os.path.join(values, f)), re.S):
                    macros[m.group(1)] = m.group(2).strip()
    res_dirs, packages = [], []
    rewritten = os.path.join(target, 'aar-res')
    shutil.rmtree(rewritten, ignore_errors=True)
    for name, dest in libs:
        package = re.search(r'package="([^"]+)"', read(os.path.join(dest, 'AndroidManifest.xml'))).group(1)
        packages.append(package)
        if os.path.isdir(os.path.join(dest, 'res')):
            rewrite(os.path.join(dest, 'res'), os.path.join(rewritten, name), macros)
        if os.path.isdir(os.path.join(rewritten, name)):
            res_dirs.append(os.path.join(rewritten, name))
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', manifest,
           '-S', os.path.join(root, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(root, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages), '-I', framework, '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_custom_package=ir.apgol.sidaassistant\n')
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)


if __name__ == '__main__':
    sys.exit(main())

// Runs in generate-sources (gmavenplus-plugin:execute, which resolves the TEST class path first).
//  1. unpacks every AAR dependency under target/aar/<groupId>/<artifactId>-<version>/
//  2. puts each AAR's classes.jar (and libs/*.jar) on Maven's compile/test class path by
//     re-pointing the resolved Artifact to classes.jar and giving it a class-path artifact handler
//  3. runs Debian's aapt 1 over src/main/res + every AAR's res/ -> target/resources.ap_,
//     R.java for every library package (target/generated-sources/r), and checks the
//     committed app R.java against aapt's own app R (which is then thrown away)
//  4. writes com/android/tools/test_config.properties for Robolectric
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import groovy.xml.XmlSlurper
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def p = project.properties
def basedir = project.basedir
def target = new File(project.build.directory)
def appPackage = p['android.app.package']
def aapt = p['android.aapt'] ?: 'aapt'
def frameworkRes = new File(p['android.framework.res'])
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(basedir, 'src/main/res')
def appAssets = new File(basedir, 'src/main/assets')
def aarRoot = new File(target, 'aar')
def aaptOut = new File(target, 'aapt-r')                 // everything aapt -J writes
def genR = new File(target, 'generated-sources/r')        // what we compile: library R classes only
def apk = new File(target, 'resources.ap_')
def mergedAssets = new File(target, 'merged-assets')
def testCfgDir = new File(target, 'generated-test-resources/robolectric')

if (!frameworkRes.isFile()) fail("missing ${frameworkRes}: apt-get install android-framework-res")

def fail(String msg) { throw new org.apache.maven.plugin.MojoExecutionException(msg) }

def unzip(File zip, File dest) {
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { Files.copy(it, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

// aapt 1 can't read some aapt2-era value syntax found in AARs: rewrite it in the unpacked copy
//  <id name="x"/>                              -> <item type="id" name="x"/>
//  <attr name="android:alpha" format="float"/>  (inside declare-styleable) -> <attr name="android:alpha"/>
//  the same <attr> twice in one declare-styleable -> once
def fixValues(File resDir) {
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    resDir.listFiles()?.findAll { it.isDirectory() && it.name.startsWith('values') }?.each { vd ->
        vd.listFiles()?.findAll { it.name.endsWith('.xml') }?.each { xf ->
            def doc = dbf.newDocumentBuilder().parse(xf)
            boolean changed = false
            def root = doc.documentElement
            def kids = root.childNodes
            for (int i = 0; i < kids.length; i++) {
                def n = kids.item(i)
                if (n.nodeType == org.w3c.dom.Node.ELEMENT_NODE && n.nodeName == 'id') {
                    def e = doc.renameNode(n, null, 'item'); e.setAttribute('type', 'id'); changed = true
                }
            }
            def styleables = root.getElementsByTagName('declare-styleable')
            for (int i = 0; i < styleables.length; i++) {
                def seen = new HashSet()
                def attrs = []
                def cs = styleables.item(i).childNodes
                for (int j = 0; j < cs.length; j++) if (cs.item(j).nodeName == 'attr') attrs << cs.item(j)
                attrs.each { a ->
                    def name = a.getAttribute('name')
                    if (!seen.add(name)) { a.parentNode.removeChild(a); changed = true; return }
                    if (name.startsWith('android:') && (a.hasAttribute('format') || a.hasChildNodes())) {
                        a.removeAttribute('format')
                        while (a.firstChild) a.removeChild(a.firstChild)
                        changed = true
                    }
                }
            }
            if (changed) {
                def t = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(xf))
            }
        }
    }
}

//  android:attr="@id/x" before x's own @+id/x (aapt2 allows forward refs, aapt 1 does not) -> "@+id/x"
def fixXmlFiles(File resDir) {
    resDir.listFiles()?.findAll { it.isDirectory() && !it.name.startsWith('values') }?.each { d ->
        d.listFiles()?.findAll { it.name.endsWith('.xml') }?.each { xf ->
            def t = xf.getText('UTF-8')
            def t2 = t.replaceAll(/="@id\//, '="@+id/')
            if (t2 != t) xf.setText(t2, 'UTF-8')
        }
    }
}
def fixRes(File resDir) { if (resDir.isDirectory()) { fixValues(resDir); fixXmlFiles(resDir) } }

def cpHandler = new DefaultArtifactHandler('jar')
cpHandler.addedToClasspath = true
cpHandler.language = 'java'
cpHandler.extension = 'jar'

def resDirs = []            // library res/ dirs, dependents before their dependencies
def libPackages = new LinkedHashSet<String>()
def assetDirs = []
def extraJars = []
def aars = project.artifacts.findAll { it.type == 'aar' }
aars.each { a ->
    File aarFile = a.file
    if (aarFile.name.endsWith('.jar')) fail("${a} already rewritten?")
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.isFile() || stamp.lastModified() < aarFile.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(aarFile, dir)
        fixRes(new File(dir, 'res'))
        stamp.text = aarFile.absolutePath
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) {   // an AAR without code: give Maven an empty jar
        new ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = cpHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, cpHandler)
        x.file = j
        x.resolved = true
        extraJars << x
    }
    if (a.scope in ['compile', 'runtime', 'provided', 'system']) {   // test-only AARs (androidx.test) stay out of the app's resources
        def res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) {
            resDirs << res
            def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
            if (pkg && pkg != appPackage) libPackages << pkg
        }
        def assets = new File(dir, 'assets')
        if (assets.isDirectory()) assetDirs << assets
    }
}
if (extraJars) {
    def all = new LinkedHashSet(project.artifacts)
    all.addAll(extraJars)
    project.resolvedArtifacts = all
}
log.info("android: ${aars.size()} AARs on the class path (+${extraJars.size()} libs jars), ${resDirs.size()} res dirs, ${libPackages.size()} library R packages")

// ---- assets: app's then AARs' (first wins)
mergedAssets.deleteDir(); mergedAssets.mkdirs()
([appAssets] + assetDirs).findAll { it.isDirectory() }.each { src ->
    src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def out = new File(mergedAssets, src.toPath().relativize(f.toPath()).toString())
        if (!out.exists()) { out.parentFile.mkdirs(); Files.copy(f.toPath(), out.toPath()) }
    }
}

// ---- aapt (skip when nothing changed)
long stampTime = 0
[manifest, appRes, appAssets, new File(basedir, 'pom.xml'), new File(basedir, 'src/build/android-resources.groovy')].each { f ->
    if (f.isDirectory()) f.eachFileRecurse { stampTime = Math.max(stampTime, it.lastModified()) }
    else if (f.exists()) stampTime = Math.max(stampTime, f.lastModified())
}
// aapt 1 checks <public type="id"> entries before it compiles layouts, so ids first seen as
// @+id/x in a layout count as "not defined": declare every pinned id in a generated values file
def idsRes = new File(target, 'generated-res/ids')
def idsXml = new File(idsRes, 'values/ids.xml')
def pinnedIds = []
appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml') && f.getText('UTF-8').contains('<public')) {
        new XmlSlurper().parse(f).public.findAll { it.@type == 'id' }.each { pinnedIds << it.@name.text() }
    }
}
idsXml.parentFile.mkdirs()
def idsText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + pinnedIds.unique().collect { "    <item type=\"id\" name=\"${it}\" />\n" }.join() + "</resources>\n"
if (!idsXml.isFile() || idsXml.getText('UTF-8') != idsText) idsXml.setText(idsText, 'UTF-8')

def aaptStamp = new File(target, 'aapt.stamp')
def appRPath = appPackage.replace('.', '/') + '/R.java'
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes.path, '-S', appRes.path, '-S', idsRes.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', mergedAssets.path, '-F', apk.path, '-J', aaptOut.path]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
def cmdKey = cmd.join(' ')
if (!apk.isFile() || !aaptStamp.isFile() || aaptStamp.lastModified() < stampTime || aaptStamp.text != cmdKey) {
    aaptOut.deleteDir(); aaptOut.mkdirs(); apk.delete()
    log.info("android: aapt package (${resDirs.size() + 1} res dirs)")
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def aaptOutput = proc.inputStream.text
    int rc = proc.waitFor()
    def lines = aaptOutput.readLines()
    def important = lines.findAll { !it.contains('warning: string') && !(it =~ /^\s*$/) }
    if (rc != 0) { fail("aapt failed (${rc}):\n" + important.take(60).join('\n')) }
    if (important) log.debug(important.join('\n'))
    aaptStamp.text = cmdKey

    // library R classes -> compiled source; aapt's app R -> only used to check the committed one
    genR.deleteDir(); genR.mkdirs()
    aaptOut.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = aaptOut.toPath().relativize(f.toPath()).toString()
        if (rel == appRPath) return
        def out = new File(genR, rel); out.parentFile.mkdirs(); Files.copy(f.toPath(), out.toPath())
    }
}
// check: every int field of the committed R that aapt also generated must carry the same id
def parse = { File f ->
    def m = [:]; def cls = null
    f.eachLine { l ->
        def c = l =~ /class\s+(\w+)\s*\{/
        if (c.find()) cls = c.group(1)
        def v = l =~ /static (?:final )?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/
        if (v.find() && cls) m["${cls}.${v.group(1)}"] = Long.decode(v.group(2))
    }
    m
}
def committed = new File(basedir, 'src/main/java/' + appRPath)
def generated = new File(aaptOut, appRPath)
if (committed.isFile()) {
    def c = parse(committed), g = parse(generated)
    def bad = c.findAll { k, v -> g.containsKey(k) && g[k] != v }.collect { k, v -> "${k}: committed 0x${Long.toHexString(v)} != aapt 0x${Long.toHexString(g[k])}" }
    def missing = c.keySet().findAll { !g.containsKey(it) && !it.startsWith('styleable.') }
    if (missing) log.warn("android: committed R fields with no resource: ${missing.take(20)}")
    if (bad) fail("committed R.java disagrees with the compiled resources (pin them in res/values/public.xml):\n" + bad.take(40).join('\n'))
    log.info("android: committed R.java agrees with aapt on ${c.keySet().count { g.containsKey(it) }} ids")
}

project.addCompileSourceRoot(genR.path)

// ---- Robolectric: com/android/tools/test_config.properties on the test class path
def cfg = new File(testCfgDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_merged_assets'] = mergedAssets.absolutePath
props['android_custom_package'] = appPackage
cfg.withWriter('UTF-8') { props.store(it, 'generated by src/build/android-resources.groovy') }
if (!project.build.testResources.any { it.directory == testCfgDir.path }) {
    def r = new Resource(); r.directory = testCfgDir.path
    project.addTestResource(r)
}

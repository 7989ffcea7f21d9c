// Runs in generate-sources (gmavenplus): links the folders in the build, puts the classes of the AAR
// dependencies on the class path, and has Debian's aapt make R and the resource apk that Robolectric reads.
import java.nio.file.Files
import java.util.zip.*

def out = new File(project.build.outputDirectory)
def target = new File(project.build.directory)
def prop = { String n -> session.userProperties[n] ?: project.properties[n] }

// 1. the folders of src/main/java named in build.folders, linked file by file under the source directory
def javaDir = new File(project.basedir, 'src/main/java')
def buildSrc = new File(project.build.sourceDirectory)
if (buildSrc.exists()) buildSrc.deleteDir()
// "!a/b/C.java" leaves that one file out of a folder that is in
def leftOut = prop('build.folders').split(/\s+/).findAll { it.startsWith('!') }.collect { new File(javaDir, it.substring(1)).path } as Set
prop('build.folders').split(/\s+/).findAll { it }.each { entry ->
  if (entry.startsWith('!')) return
  def tree = entry.endsWith('/**')
  def dir = new File(javaDir, tree ? entry[0..-4] : entry)
  if (!dir.isDirectory()) throw new RuntimeException("build.folders: no folder ${dir}")
  def files = tree ? dir.listFiles().toList() : dir.listFiles().findAll { it.isFile() }
  def walk
  walk = { File f ->
    if (f.isDirectory()) { f.listFiles().each { walk(it) }; return }
    if (leftOut.contains(f.path)) return
    def link = new File(buildSrc, javaDir.toPath().relativize(f.toPath()).toString())
    link.parentFile.mkdirs()
    if (!link.exists()) Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
  }
  files.each { walk(it) }
}
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

// 2. AARs: the classes of classes.jar and libs/*.jar into target/classes; res/ of those in aapt.aarRes
def resWanted = (prop('aapt.aarRes') ?: '').split(',')*.trim().findAll { it }
def fwAttrs = null
def frameworkAttrs = {
  if (fwAttrs == null) {
    def dump = ['aapt', 'dump', 'resources', prop('aapt.frameworkRes')].execute().text
    fwAttrs = (dump =~ /spec resource 0x[0-9a-f]+ android:attr\/(\w+)/).collect { it[1] } as Set
  }
  fwAttrs
}
def aars = project.artifacts.findAll { it.type == 'aar' && it.file != null }
def extraRes = [], extraPkgs = []
def copyTo = { InputStream ins, File f -> f.parentFile.mkdirs(); f.withOutputStream { os -> os << ins } }
aars.each { a ->
  new ZipFile(a.file).withCloseable { aar ->
    aar.entries().toList().findAll { it.name == 'classes.jar' || it.name ==~ /libs\/[^\/]+\.jar/ }.each { je ->
      def zin = new ZipInputStream(aar.getInputStream(je))
      for (def e = zin.nextEntry; e != null; e = zin.nextEntry) {
        // keep META-INF/*.kotlin_module: kotlinc needs it to see top-level functions (the -ktx extensions)
        if (e.directory || (e.name.startsWith('META-INF/') && !e.name.endsWith('.kotlin_module'))) continue
        def f = new File(out, e.name)
        if (!f.exists()) copyTo(zin, f)
      }
      zin.close()
    }
    if (resWanted.contains('*') || resWanted.contains(a.groupId + ':' + a.artifactId)) {
      def resDir = new File(target, "aar-res/${a.groupId}/${a.artifactId}")
      def resEntries = aar.entries().toList().findAll { !it.directory && it.name.startsWith('res/') }
      resEntries.each { e ->
        def f = new File(resDir, e.name)
        if (f.exists()) return
        if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/) {
          // aapt (v1) knows neither the <id name=".."/> short form nor <macro>
          def xml = aar.getInputStream(e).getText('UTF-8')
          xml = xml.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                   .replaceAll(/(?s)<macro\b.*?<\/macro>/, '')
          // drop framework attributes newer than the framework-res.apk linked against (e.g. android:lStar)
          // a framework attribute in a styleable may not be given a format again (constraintlayout)
          xml = xml.replaceAll(/<attr format="[^"]*" name="(android:\w+)"\s*\/>/, '<attr name="$1"/>')
          xml = xml.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, n -> n in frameworkAttrs() ? all : '' }
                   .replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in frameworkAttrs() ? all : '' }
          f.parentFile.mkdirs(); f.setText(xml, 'UTF-8')
        } else aar.getInputStream(e).withCloseable { copyTo(it, f) }
      }
      def pkg = aar.getInputStream(aar.getEntry('AndroidManifest.xml')).withCloseable { new groovy.xml.XmlSlurper().parse(it).@package.text() }
      if (resEntries) extraRes << new File(resDir, 'res')
      extraPkgs << pkg
    }
  }
}
// the project's own libraries whose R class aapt makes too (e.g. com.prinevo.adkx)
(prop('aapt.extraPackages') ?: '').split(',')*.trim().findAll { it }.each { extraPkgs << it }
log.info("aar: unpacked the classes of ${aars.size()} AARs into ${out}; res of ${extraRes.size()}")

// 3. aapt: R.java and target/resources.ap_
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
if (manifest.exists()) {
  def gen = new File(target, 'generated-sources/r'); gen.mkdirs()
  def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
             '-I', prop('aapt.frameworkRes'), '-J', gen.path, '-F', new File(target, 'resources.ap_').path]
  def res = new File(project.basedir, 'src/main/res')
  if (res.exists()) cmd += ['-S', res.path]
  def assets = new File(project.basedir, 'src/main/assets')
  if (assets.exists()) cmd += ['-A', assets.path]
  extraRes.each { cmd += ['-S', it.path] }
  if (extraPkgs) cmd += ['--extra-packages', extraPkgs.unique().join(':')]
  log.info("aapt: " + cmd.join(' '))
  def proc = cmd.execute()
  proc.waitForProcessOutput(System.out, System.err)
  if (proc.exitValue() != 0) throw new RuntimeException("aapt failed: exit ${proc.exitValue()}")
  project.addCompileSourceRoot(gen.path)
}

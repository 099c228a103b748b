// Resolves the Android (AAR) dependencies that pom.xml lists in its profile "android", the way
// Gradle would (highest version wins, type-less edges to AARs are AARs), extracts each AAR's
// classes, res and package, links all resources with aapt (v1) and writes:
//   build/android/android-deps.pom   parent of pom.xml: every library of the closure as a dependency
//                                    (AAR classes as system-scope jars, plain jars by coordinates)
//   build/android/r-classes.jar      R classes of the app and of every library package
//   build/android/resources.ap_      the resource APK Robolectric loads
// Run:  java -cp "$MAVEN_HOME/lib/*" tools/AndroidDeps.java   (uses Maven's own resolver jars)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

import org.apache.maven.model.Model;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.apache.maven.wagon.Wagon;
import org.eclipse.aether.*;
import org.eclipse.aether.artifact.*;
import org.eclipse.aether.collection.*;
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory;
import org.eclipse.aether.graph.*;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.repository.*;
import org.eclipse.aether.resolution.*;
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory;
import org.eclipse.aether.spi.connector.transport.TransporterFactory;
import org.eclipse.aether.transport.wagon.*;
import org.eclipse.aether.util.graph.transformer.*;
import org.eclipse.aether.util.graph.visitor.PreorderNodeListGenerator;

public class AndroidDeps {
  static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
  static Path base, out;
  static RepositorySystem sys;
  static DefaultRepositorySystemSession session;
  static List<RemoteRepository> repos;
  static Map<String, String> props = new HashMap<>();
  static long lap = System.currentTimeMillis();
  static void lap(String what) {
    long now = System.currentTimeMillis();
    System.out.printf("[%5.1f s] %s%n", (now - lap) / 1000.0, what);
    lap = now;
  }

  public static void main(String[] args) throws Exception {
    base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    out = base.resolve("build/android");
    long t0 = System.currentTimeMillis();
    Model model = new MavenXpp3Reader().read(new FileReader(base.resolve("pom.xml").toFile()));
    model.getProperties().forEach((k, v) -> props.put((String) k, (String) v));
    props.put("project.basedir", base.toString());
    props.put("basedir", base.toString());
    Profile profile = model.getProfiles().stream().filter(p -> p.getId().equals("android")).findFirst()
        .orElseThrow(() -> new IllegalStateException("pom.xml has no profile 'android'"));
    profile.getProperties().forEach((k, v) -> props.put((String) k, (String) v));

    // stage 1, dependencies: again only when pom.xml or this tool changed
    String depsKey = digest(List.of(base.resolve("pom.xml"), base.resolve("tools/AndroidDeps.java")));
    if (!depsKey.equals(read(out.resolve("deps.key")))) {
      deleteTree(out);
      Files.createDirectories(out.resolve("libs"));
      Files.createDirectories(out.resolve("symbols"));
      resolveAndExtract(profile);
      Files.writeString(out.resolve("deps.key"), depsKey);
    } else System.out.println("dependencies unchanged (build/android/deps.key)");

    // stage 2, resources: again only when the app's res, manifest or assets (or stage 1) changed
    List<Path> inputs = new ArrayList<>(List.of(out.resolve("deps.key")));
    for (String k : List.of("android.manifest:src/main/AndroidManifest.xml", "android.res:src/main/res", "android.assets:src/main/assets"))
    for (String r : prop(k.split(":")[0], k.split(":")[1]).split(",")) {
      Path p = base.resolve(r);
      if (Files.exists(p)) try (Stream<Path> s = Files.walk(p)) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
    }
    String resKey = digest(inputs);
    if (!resKey.equals(read(out.resolve("res.key")))) {
      Files.deleteIfExists(out.resolve("res.key"));
      aapt();
      Files.writeString(out.resolve("res.key"), resKey);
      // javac inlines R's constants, and maven-compiler-plugin only notices class-path changes made
      // during the same mvn run: drop what mvn compiled, else Java classes keep stale resource ids
      for (String t : List.of("target/classes", "target/test-classes", "target/maven-status")) deleteTree(base.resolve(t));
    } else System.out.println("resources unchanged (build/android/res.key)");
    System.out.printf("android-deps: done in %.1f s%n", (System.currentTimeMillis() - t0) / 1000.0);
  }

  static void resolveAndExtract(Profile profile) throws Exception {
    setUpResolver();
    CollectRequest req = new CollectRequest();
    req.setRepositories(repos);
    for (org.apache.maven.model.Dependency d : profile.getDependencies()) {
      List<Exclusion> ex = d.getExclusions().stream()
          .map(e -> new Exclusion(e.getGroupId(), e.getArtifactId(), "*", "*")).collect(Collectors.toList());
      req.addDependency(new Dependency(artifact(d, ext(d.getType())), d.getScope() == null ? "compile" : d.getScope(), false, ex));
    }
    if (profile.getDependencyManagement() != null)   // forced versions: pin both the aar and the jar key
      for (org.apache.maven.model.Dependency d : profile.getDependencyManagement().getDependencies())
        for (String e : List.of("aar", "jar"))
          req.addManagedDependency(new Dependency(artifact(d, e), null));
    // Gradle also honours the dependencyConstraints of the .module files (Gradle module metadata):
    // AndroidX uses them to keep a family aligned (activity 1.12 -> activity-ktx 1.12). Apply them
    // to the modules that are in the graph and collect again, until nothing moves.
    PreorderNodeListGenerator nodes;
    for (int round = 1; ; round++) {
      DependencyNode root = sys.collectDependencies(session, req).getRoot();
      lap("collected the dependency graph, round " + round);
      nodes = new PreorderNodeListGenerator();
      root.accept(nodes);
      Map<String, Artifact> selected = new HashMap<>();
      for (DependencyNode n : nodes.getNodes())
        if (n.getArtifact() != null) selected.putIfAbsent(n.getArtifact().getGroupId() + ":" + n.getArtifact().getArtifactId(), n.getArtifact());
      Map<String, String> bumps = new TreeMap<>();
      for (Artifact a : selected.values())
        for (String[] c : constraints(a)) {
          String ga = c[0] + ":" + c[1];
          Artifact cur = selected.get(ga);
          if (cur != null && newer(c[2], cur.getVersion()) && (bumps.get(ga) == null || newer(c[2], bumps.get(ga))))
            bumps.put(ga, c[2]);
        }
      if (bumps.isEmpty()) break;
      if (round == 6) throw new IllegalStateException("constraints do not settle: " + bumps);
      bumps.forEach((ga, v) -> {
        System.out.println("align " + ga + " -> " + v);
        String[] g = ga.split(":");
        req.addDependency(new Dependency(new DefaultArtifact(g[0], g[1], "", "jar", v), "compile"));
      });
    }

    StringBuilder deps = new StringBuilder(), resolved = new StringBuilder();
    List<String> resDirs = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    List<String> missing = new ArrayList<>();
    for (DependencyNode n : nodes.getNodes()) {
      if (n.getDependency() == null) continue;
      Artifact a = n.getArtifact();
      if (!seen.add(a.getGroupId() + ":" + a.getArtifactId())) continue;
      String scope = n.getDependency().getScope();
      if ("pom".equals(packaging(a))) continue;
      File f;
      try { f = resolve(a); } catch (ArtifactResolutionException e) { missing.add(a + " (" + trail(n, nodes) + ")"); continue; }
      String key = a.getGroupId() + "_" + a.getArtifactId() + "-" + a.getVersion();
      boolean aar = f.getName().endsWith(".aar");
      resolved.append(String.format("%-4s %s:%s:%s (%s)%n", aar ? "aar" : "jar", a.getGroupId(), a.getArtifactId(), a.getVersion(), scope));
      if (aar) {
        for (Path jar : extractAar(f, key, resDirs))
          deps.append(systemDep(key + (jar.getFileName().toString().equals(key + ".jar") ? "" : "-" + jar.getFileName()), jar));
      } else {
        deps.append(String.format("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s"
            + "<scope>%s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n",
            a.getGroupId(), a.getArtifactId(), a.getVersion(),
            a.getClassifier().isEmpty() ? "" : "<classifier>" + a.getClassifier() + "</classifier>",
            "test".equals(scope) ? "test" : "compile"));
      }
    }
    if (!missing.isEmpty())
      throw new IllegalStateException("not served as aar nor as jar:\n  " + String.join("\n  ", missing));
    Files.writeString(out.resolve("resolved.txt"), resolved);
    lap("downloaded and extracted " + seen.size() + " libraries (list: build/android/resolved.txt)");
    fixResources(resDirs, frameworkAttrs());
    Files.write(out.resolve("res-dirs.txt"), resDirs);
    lap("fixed library resources for aapt v1");
    deps.append(systemDep("r-classes", out.resolve("r-classes.jar")));
    Files.writeString(out.resolve("android-deps.pom"),
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- generated by tools/AndroidDeps.java: do not edit -->\n"
        + "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n  <modelVersion>4.0.0</modelVersion>\n"
        + "  <groupId>local.android</groupId>\n  <artifactId>android-deps</artifactId>\n  <version>0</version>\n"
        + "  <packaging>pom</packaging>\n"
        + "  <properties><android.dir>${project.basedir}/" + base.relativize(out) + "</android.dir></properties>\n"
        + "  <dependencies>\n" + deps + "  </dependencies>\n</project>\n");
  }

  static boolean newer(String a, String b) throws Exception {
    return versions.parseVersion(a).compareTo(versions.parseVersion(b)) > 0;
  }

  static String digest(List<Path> files) throws Exception {
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    for (Path f : files) {
      md.update(base.relativize(f).toString().getBytes("UTF-8"));
      if (Files.isRegularFile(f)) md.update(Files.readAllBytes(f));
    }
    return String.format("%064x", new java.math.BigInteger(1, md.digest()));
  }

  static String read(Path p) throws IOException { return Files.exists(p) ? Files.readString(p) : ""; }

  // ---------------------------------------------------------------- resolution
  static void setUpResolver() {
    DefaultServiceLocator loc = MavenRepositorySystemUtils.newServiceLocator();
    loc.addService(RepositoryConnectorFactory.class, BasicRepositoryConnectorFactory.class);
    loc.addService(TransporterFactory.class, WagonTransporterFactory.class);
    loc.setServices(WagonProvider.class, new WagonProvider() {
      public Wagon lookup(String hint) {
        switch (hint) {
          case "http": case "https": return new org.apache.maven.wagon.providers.http.HttpWagon();
          case "file": return new org.apache.maven.wagon.providers.file.FileWagon();
          default: return null;
        }
      }
      public void release(Wagon w) {}
    });
    loc.setServices(WagonConfigurator.class, (wagon, cfg) -> {});
    sys = loc.getService(RepositorySystem.class);
    session = MavenRepositorySystemUtils.newSession();
    String localRepo = System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
    session.setLocalRepositoryManager(sys.newLocalRepositoryManager(session, new LocalRepository(localRepo)));
    // Gradle's rules: an edge without <type> to an AAR is an AAR; the highest version wins
    session.setDependencyGraphTransformer(new ChainedDependencyGraphTransformer(
        (node, ctx) -> { fixTypes(node, new HashSet<>()); return node; },
        new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(),
            new SimpleOptionalitySelector(), new JavaScopeDeriver()),
        new JavaDependencyContextRefiner()));
    String url = System.getenv().getOrDefault("ANDROID_DEPS_REPO", "https://repo.maven.apache.org/maven2");
    repos = List.of(new RemoteRepository.Builder("central", "default", url).build());
  }

  static class HighestVersionSelector extends ConflictResolver.VersionSelector {
    @Override public void selectVersion(ConflictResolver.ConflictContext ctx) {
      ConflictResolver.ConflictItem best = null;
      for (ConflictResolver.ConflictItem it : ctx.getItems()) {
        if (best == null) { best = it; continue; }
        int c = it.getNode().getVersion().compareTo(best.getNode().getVersion());
        if (c > 0 || (c == 0 && it.getDepth() < best.getDepth())) best = it;
      }
      ctx.setWinner(best);
    }
  }

  static void fixTypes(DependencyNode node, Set<DependencyNode> done) {
    if (!done.add(node)) return;
    Artifact a = node.getArtifact();
    if (a != null && "jar".equals(a.getExtension()) && a.getClassifier().isEmpty() && "aar".equals(packaging(a)))
      node.setArtifact(new DefaultArtifact(a.getGroupId(), a.getArtifactId(), "", "aar", a.getVersion()));
    for (DependencyNode c : node.getChildren()) fixTypes(c, done);
  }

  static Map<String, String> packagingCache = new HashMap<>();
  static String packaging(Artifact a) {
    return packagingCache.computeIfAbsent(a.getGroupId() + ":" + a.getArtifactId() + ":" + a.getVersion(), k -> {
      Artifact pom = new DefaultArtifact(a.getGroupId(), a.getArtifactId(), "", "pom", a.getVersion());
      File f = new File(session.getLocalRepository().getBasedir(), session.getLocalRepositoryManager().getPathForLocalArtifact(pom));
      try {
        if (!f.isFile()) f = sys.resolveArtifact(session, new ArtifactRequest(pom, repos, null)).getArtifact().getFile();
        Matcher m = Pattern.compile("<packaging>\\s*([^<\\s]+)\\s*</packaging>").matcher(Files.readString(f.toPath()));
        return m.find() ? m.group(1) : "jar";
      } catch (Exception e) { return "jar"; }
    });
  }

  // who brought this node in (first path from the root)
  static String trail(DependencyNode target, PreorderNodeListGenerator all) {
    Map<DependencyNode, DependencyNode> parent = new IdentityHashMap<>();
    for (DependencyNode n : all.getNodes()) for (DependencyNode c : n.getChildren()) parent.putIfAbsent(c, n);
    List<String> path = new ArrayList<>();
    for (DependencyNode n = parent.get(target); n != null && n.getArtifact() != null; n = parent.get(n))
      path.add(0, n.getArtifact().getArtifactId() + ":" + n.getArtifact().getVersion());
    return path.isEmpty() ? "declared" : "via " + String.join(" > ", path);
  }

  static final org.eclipse.aether.util.version.GenericVersionScheme versions = new org.eclipse.aether.util.version.GenericVersionScheme();

  // {group, module, version} of the dependencyConstraints in the artifact's .module file, if it has one
  static List<String[]> constraints(Artifact a) {
    List<String[]> result = new ArrayList<>();
    try {
      Artifact m = new DefaultArtifact(a.getGroupId(), a.getArtifactId(), "", "module", a.getVersion());
      String json = Files.readString(sys.resolveArtifact(session, new ArtifactRequest(m, repos, null)).getArtifact().getFile().toPath());
      Matcher block = Pattern.compile("\"dependencyConstraints\"\\s*:\\s*\\[(.*?)\\n\\s*\\]", Pattern.DOTALL).matcher(json);
      Pattern entry = Pattern.compile("\"group\"\\s*:\\s*\"([^\"]+)\",\\s*\"module\"\\s*:\\s*\"([^\"]+)\",\\s*\"version\"\\s*:\\s*\\{\\s*\"requires\"\\s*:\\s*\"([^\"]+)\"");
      while (block.find()) {
        Matcher e = entry.matcher(block.group(1));
        while (e.find()) result.add(new String[] {e.group(1), e.group(2), e.group(3)});
      }
    } catch (Exception e) { /* no .module file: a plain Maven artifact */ }
    return result;
  }

  static File resolve(Artifact a) throws ArtifactResolutionException {
    String other = a.getExtension().equals("aar") ? "jar" : "aar";
    try {
      return sys.resolveArtifact(session, new ArtifactRequest(a, repos, null)).getArtifact().getFile();
    } catch (ArtifactResolutionException e) {   // e.g. a pom that says aar but only a jar is served
      Artifact b = new DefaultArtifact(a.getGroupId(), a.getArtifactId(), a.getClassifier(), other, a.getVersion());
      return sys.resolveArtifact(session, new ArtifactRequest(b, repos, null)).getArtifact().getFile();
    }
  }

  static Artifact artifact(org.apache.maven.model.Dependency d, String ext) {
    return new DefaultArtifact(interp(d.getGroupId()), interp(d.getArtifactId()),
        d.getClassifier() == null ? "" : d.getClassifier(), ext, interp(d.getVersion()));
  }
  static String ext(String type) { return type == null || type.equals("jar") ? "jar" : type; }
  static String interp(String s) {
    if (s == null) return null;
    Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(interp(props.getOrDefault(m.group(1), m.group()))));
    m.appendTail(sb);
    return sb.toString();
  }
  static String prop(String k, String def) { return interp(props.getOrDefault(k, def)); }

  // ---------------------------------------------------------------- AARs
  // returns the jars to put on the class path
  static List<Path> extractAar(File aar, String key, List<String> resDirs) throws IOException {
    List<Path> jars = new ArrayList<>();
    Path res = out.resolve("res").resolve(key);
    boolean hasRes = false;
    String pkg = null, rtxt = null;
    try (ZipFile z = new ZipFile(aar)) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String name = e.getName();
        if (e.isDirectory()) continue;
        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
          Path jar = out.resolve("libs").resolve(name.equals("classes.jar") ? key + ".jar" : key + "-" + name.substring(5));
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, jar); }
          if (hasClasses(jar)) jars.add(jar); else Files.delete(jar);
        } else if (name.startsWith("res/")) {   // aapt v1 has no "navigation" type: nav graphs go to xml
          Path p = res.resolve(name.substring(4).replaceFirst("^navigation", "xml"));
          Files.createDirectories(p.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, p); }
          hasRes = true;
        } else if (name.equals("AndroidManifest.xml")) {
          Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
          if (m.find()) pkg = m.group(1);
        } else if (name.equals("R.txt")) {
          rtxt = new String(z.getInputStream(e).readAllBytes(), "UTF-8").trim();
        }
      }
    }
    if (hasRes) resDirs.add(res.toString());
    // symbols/<package>.txt: the R.txt of the library; "*" (all symbols) if it has res but no R.txt
    if (pkg != null && (rtxt == null ? hasRes : !rtxt.isEmpty()))
      Files.writeString(out.resolve("symbols").resolve(pkg + ".txt"), (rtxt == null ? "*" : rtxt) + "\n",
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    return jars;
  }

  static boolean hasClasses(Path jar) throws IOException {
    try (ZipFile z = new ZipFile(jar.toFile())) {
      return z.stream().anyMatch(e -> e.getName().endsWith(".class"));
    }
  }

  // aapt v1 (Android 10) links against API-29 framework-res and knows nothing of aapt2's additions:
  //  - <macro> (material 1.12+): inline @macro/NAME references, drop the definitions
  //  - <id name=".."/> (lifecycle 2.9+, activity 1.10+, ...): write <item type="id" name=".."/>
  //  - format="..." on an android attr in a <declare-styleable> (constraintlayout 2.1) redefines it: drop format
  //  - an attribute listed twice in one <declare-styleable>: keep the first
  //  - @id/x before its @+id/x in the same layout (material 1.13): make it @+id/x
  //  - <dimen>30%</dimen> (material 1.12+): <item type="dimen" format="fraction">
  //  - res dirs for API 30+ (color-v31, values-v31, ...): dropped
  //  - android attributes newer than API 29 (android:lStar in core 1.7+, ...): drop their uses
  static void fixResources(List<String> resDirs, Set<String> frameworkAttrs) throws IOException {
    Map<String, Integer> counts = new TreeMap<>();
    Pattern newerApi = Pattern.compile(".*-v(\\d+)(-.*)?");
    for (String d : resDirs)   // -v30 and above: their android resources are not in API-29 framework-res
      try (Stream<Path> s = Files.list(Paths.get(d))) {
        for (Path dir : (Iterable<Path>) s::iterator) {
          Matcher m = newerApi.matcher(dir.getFileName().toString());
          if (m.matches() && Integer.parseInt(m.group(1)) > 29) { deleteTree(dir); count(counts, "res dirs dropped (-v" + m.group(1) + ")"); }
        }
      }
    List<Path> xmls = new ArrayList<>();
    for (String d : resDirs)
      try (Stream<Path> s = Files.walk(Paths.get(d))) { s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add); }
    Map<String, String> macros = new HashMap<>();
    Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = macro.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim().replace("\"", "&quot;"));
    }
    for (Path f : xmls) {
      String xml = Files.readString(f), orig = xml;
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      if (!values && xml.contains("\"@id/")) { xml = xml.replace("\"@id/", "\"@+id/"); count(counts, "@id/ made @+id/ (forward references)"); }
      if (xml.contains("<macro")) { xml = xml.replaceAll("\\s*<macro name=\"[^\"]+\">.*?</macro>", ""); count(counts, "macro definitions"); }
      for (int i = 0; i < 5 && xml.contains("@macro/"); i++) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String v = macros.get(m.group(1));
          if (v == null) throw new IllegalStateException("unknown macro " + m.group() + " in " + f);
          m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        xml = sb.toString();
      }
      if (!xml.equals(orig)) count(counts, "@macro references");
      if (xml.contains("<id ")) { xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"); count(counts, "<id> tags"); }
      if (values && xml.contains("%</dimen>")) {
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        count(counts, "fraction <dimen>s");
      }
      if (xml.contains("<declare-styleable")) xml = dedupeStyleables(xml, counts);
      Matcher m = Pattern.compile("android:([A-Za-z0-9_]+)").matcher(xml);
      Set<String> newer = new TreeSet<>();
      while (m.find()) if (!frameworkAttrs.contains(m.group(1))) newer.add(m.group(1));
      for (String attr : newer) {
        String before = xml, a = Pattern.quote("android:" + attr);
        xml = xml.replaceAll("\\s*<attr name=\"" + a + "\"\\s*/>", "")                  // in <declare-styleable>
                 .replaceAll("\\s*<item name=\"" + a + "\"[^>]*>[^<]*</item>", "")     // in <style>
                 .replaceAll("\\s" + a + "=\"[^\"]*\"", "");                            // in layouts, colors, ...
        if (!before.equals(xml)) count(counts, "android:" + attr);
      }
      if (!xml.equals(orig)) Files.writeString(f, xml);
    }
    counts.forEach((k, v) -> System.out.println("res fix: " + k + ": " + v));
  }

  static void count(Map<String, Integer> counts, String what) { counts.merge(what, 1, Integer::sum); }

  static String dedupeStyleables(String xml, Map<String, Integer> counts) {
    Matcher m = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL).matcher(xml);
    StringBuilder sb = new StringBuilder();
    boolean changed = false;
    while (m.find()) {
      String body = m.group(1);
      String fixed = body.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                         .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      if (!fixed.equals(body)) { changed = true; body = fixed; }
      Set<String> names = new HashSet<>();
      Matcher a = Pattern.compile("\\s*<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(body);
      StringBuilder nb = new StringBuilder();
      while (a.find()) {
        if (names.add(a.group(1))) a.appendReplacement(nb, Matcher.quoteReplacement(a.group()));
        else { a.appendReplacement(nb, ""); changed = true; }
      }
      a.appendTail(nb);
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replace(m.group(1), nb.toString())));
    }
    m.appendTail(sb);
    if (changed) count(counts, "styleables re-defining android attrs");
    return sb.toString();
  }

  static Set<String> frameworkAttrs() throws IOException, InterruptedException {
    Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK_RES).redirectErrorStream(true).start();
    Set<String> attrs = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+)").matcher(
        new String(p.getInputStream().readAllBytes(), "UTF-8"));
    while (m.find()) attrs.add(m.group(1));
    p.waitFor();
    if (attrs.size() < 1000) throw new IllegalStateException("could not read attributes of " + FRAMEWORK_RES);
    return attrs;
  }

  // ---------------------------------------------------------------- aapt + R classes
  static void aapt() throws Exception {
    Path gen = out.resolve("gen"), classes = out.resolve("r-classes");
    deleteTree(gen);
    deleteTree(classes);
    Files.createDirectories(gen);
    List<String> libResDirs = Files.readAllLines(out.resolve("res-dirs.txt"));
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", base.resolve(prop("android.manifest", "src/main/AndroidManifest.xml")).toString(),
        "-I", FRAMEWORK_RES, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString()));
    for (String r : prop("android.res", "src/main/res").split(",")) {   // the app's res, then the stand-ins' (stubs/res)
      Path appRes = base.resolve(r);
      if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    }
    for (String d : libResDirs) { cmd.add("-S"); cmd.add(d); }
    Path assets = base.resolve(prop("android.assets", "src/main/assets"));
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // R.java with every symbol for the app's own packages; the libraries' R classes are written below
    // from their own R.txt (as AGP does), else 78 copies of a 3 MB R.java take a minute to compile
    List<String> extra = new ArrayList<>();
    for (String p : prop("android.extraPackages", "").split("[:,\\s]+")) if (!p.isEmpty()) extra.add(p);
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    cmd.add("--output-text-symbols"); cmd.add(out.toString());
    System.out.println(String.join(" ", cmd).replace(base + "/", ""));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

    lap("aapt");
    writeLibraryRs(gen);
    List<File> sources;
    try (Stream<Path> s = Files.walk(gen)) { sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
    Files.createDirectories(classes);
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
      if (!javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "-g:none"), null,
          fm.getJavaFileObjectsFromFiles(sources)).call()) throw new IllegalStateException("javac R failed");
    }
    jar(classes, out.resolve("r-classes.jar"));
    lap("compiled R classes");
  }

  // R.txt line: "int TYPE NAME VALUE" or "int[] styleable NAME { ... }"; values from the app's R.txt
  static void writeLibraryRs(Path gen) throws IOException {
    Map<String, String> app = new HashMap<>();   // "type name" -> "int|int[] value"
    List<String> all = Files.readAllLines(out.resolve("R.txt"));
    for (String line : all) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) app.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    int missing = 0, count = 0;
    List<Path> symbolFiles;
    try (Stream<Path> s = Files.list(out.resolve("symbols"))) { symbolFiles = s.sorted().collect(Collectors.toList()); }
    for (Path sf : symbolFiles) {
      String pkg = sf.getFileName().toString().replaceAll("\\.txt$", "");
      if (Files.exists(gen.resolve(pkg.replace('.', '/')).resolve("R.java"))) continue;   // the app's own
      count++;
      Map<String, Set<String>> types = new TreeMap<>();
      List<String> lines = Files.readAllLines(sf);
      if (lines.contains("*")) lines = all;
      for (String line : lines) {
        String[] f = line.trim().split(" ", 4);
        if (f.length < 3) continue;
        String v = app.get(f[1] + " " + f[2]);
        if (v == null && f[1].equals("styleable") && f[2].contains("_android_")) {   // a filtered android attr:
          v = app.get(f[1] + " " + f[2].replace("_android_", "_"));              // alias the app attr (lStar)
        }
        if (v == null) { missing++; continue; }
        String[] tv = v.split(" ", 2);
        types.computeIfAbsent(f[1], k -> new TreeSet<>()).add(tv[0].equals("int[]")
            ? "public static final int[] " + f[2] + " = " + tv[1] + ";"
            : "public static final int " + f[2] + " = " + tv[1] + ";");
      }
      StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
      types.forEach((t, fields) -> {
        sb.append("  public static final class ").append(t).append(" {\n    private ").append(t).append("() {}\n");
        for (String fl : fields) sb.append("    ").append(fl).append("\n");
        sb.append("  }\n");
      });
      Path dir = gen.resolve(pkg.replace('.', '/'));
      Files.createDirectories(dir);
      Files.writeString(dir.resolve("R.java"), sb.append("}\n").toString());
    }
    System.out.println("R classes for " + count + " library packages (" + missing + " of their symbols not linked: filtered or API 30+)");
  }

  static void jar(Path dir, Path jar) throws IOException {
    try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(jar)); Stream<Path> s = Files.walk(dir)) {
      for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
        z.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
        Files.copy(f, z);
        z.closeEntry();
      }
    }
  }

  static String systemDep(String id, Path jar) {
    return String.format("    <dependency><groupId>local.android</groupId><artifactId>%s</artifactId><version>0</version>"
        + "<scope>system</scope><systemPath>${android.dir}/%s</systemPath></dependency>\n",
        id.replaceAll("[^A-Za-z0-9_.-]", "_"), out.relativize(jar));
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }
}

/*
 * Finds task factories, view helpers and device classes by scanning the classpath, and keeps
 * static lookup tables that turn scanned codes into agents, article numbers and serial numbers.
 * The first static block reads pattern annotations from each TaskFactory subtype the scan finds
 * and fills the article, scan, rewrite and info pattern maps. initialize later stores the
 * registries, fills them and only then sets the initialized flag that waitInitialized polls. Scan
 * lookups all go through findInfoFromScan, which applies at most one rewrite pattern and then
 * reads a capture group from the first info pattern that matches. findTaskClass and findViewHelper
 * read the stored registries, so they depend on initialize having run.
 */
package com.prividex.tasks.util;

import com.prividex.tasks.api.AgentProvider;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskExecutor;
import com.prividex.tasks.api.TaskFactory;
import com.prividex.tasks.api.TaskFactoryRegistry;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskFromDeviceFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.ViewHelper;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.annotations.RewritePattern;
import com.prividex.tasks.api.annotations.RewritePatterns;
import com.prividex.tasks.api.annotations.manualentry.ManualEntries;
import com.prividex.tasks.api.annotations.manualentry.ManualEntry;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskHelper {
    private static final Logger LOG = LoggerFactory.getLogger(TaskHelper.class);
    
    /**
     * Set by initialize and null until then; findTaskClass and findViewHelper dereference these.
     */
    private static TaskFactoryRegistry tfRegistry = null;
    private static ViewHelperRegistry vhRegistry = null;
    private static boolean initialized = false;

    /**
     * The setter and the getter share the class lock, so a flag written by initialize is visible
     * to a thread polling waitInitialized.
     */
    private static synchronized void setInitialized(boolean val){
        initialized = val;
    }
    
    public static synchronized boolean isInitialized(){
        return initialized;
    }
    
    /**
     * Checks the flag about once per second, up to maxWaitSec times, and returns its final value.
     * With maxWaitSec 3 and no initialization, it sleeps at counts 3, 2 and 1 and returns false
     * after about three seconds; with 0 or less it checks once and returns without sleeping. An
     * interrupt only ends the current sleep.
     */
    public static boolean waitInitialized(int maxWaitSec){
        while(!isInitialized()
                && (maxWaitSec--)>0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }            
        }
        return isInitialized();        
    }
    
    /**
     * Maps an agent name to the concrete class of the task its factory creates; filled by the
     * static block and filled lazily by findTaskClass.
     */
    private static Map<String, Class<?>> agentToClass = new HashMap<>();
    /**
     * Keys are compiled Pattern objects, which compare by identity, so the same regex declared
     * twice produces two entries.
     */
    private static Map<Pattern, IdPattern> articlePatterns = new HashMap<>();
    /**
     * Holds DEVICE_QR_CODE and BOX_QR_CODE patterns, which findAgentsFromScanCode matches against
     * the raw scan text.
     */
    private static Map<Pattern, IdPattern> scanPatterns = new HashMap<>();
    /**
     * Iteration order of this HashMap decides which rewrite is applied when more than one matches.
     */
    private static Map<Pattern, RewritePattern> rewritePatterns = new HashMap<>();

    // Pattern to use to recognize different scan codes and extract certain informations
    final static Map<Pattern, List<InfoType>> infoPatterns = new LinkedHashMap<>();

    static {
        // With no Reflections instance nothing is registered, and the only info pattern is the
        // fixed one.
        Reflections reflections = SonReflections.getReflections();
        if(reflections!=null){
            // TaskFactories
            Set<Class<? extends TaskFactory>> taskFromAgent = reflections.getSubTypesOf(TaskFactory.class);
            for (Class<? extends TaskFactory> cl : taskFromAgent) {
                LOG.debug("Factory canditate : " + cl);
                LOG.debug("Factory superclass : " + cl.getGenericSuperclass());

                ForAgent ak = cl.getAnnotation(ForAgent.class);

                if (ak != null) {
                    String[] agentinfo = ak.value();
                    for (String ai : agentinfo) {
                        LOG.debug("Start registering factory for agent " + ai);

                        try {
                            // Builds a throwaway task from placeholder values only to learn which
                            // class this factory returns. Caught failures are logged and skip the
                            // agent; any other exception here would make initialization of
                            // TaskHelper itself fail.
                            TaskFactory f = cl.newInstance();
                            agentToClass.put(ai, f.create(ai, "dummy", "", "", 0L, TaskStatus.UNDONE, new Date()).getClass());
                        } catch (ExceptionInInitializerError | InstantiationException | IllegalAccessException e) {
                            LOG.error("Failed to create task factory", e);
                        }
                    }
                }

                // find ID patterns
                List<IdPattern> idplist = findPatterns(cl);
                // Patterns are read whether or not the class carries ForAgent, so a factory can
                // contribute patterns without an agent mapping.
                for (IdPattern idp : idplist) {
                    processPattern(idp);
                }

                // find Rewrite patterns
                List<RewritePattern> rwplist = findRewritePatterns(cl);
                for (RewritePattern rwp : rwplist) {
                    processRewritePattern(rwp);
                }
            }
        }
    }
    
    /**
     * Routes a pattern by its type: ARTICLE_NUMBER goes to articlePatterns, and device or box QR
     * codes go to scanPatterns. A QR pattern that declares infos also goes to infoPatterns. Other
     * types are ignored.
     */
    private static void processPattern(IdPattern idp){
        LOG.debug("Processing pattern " + idp.pattern());
        if (IdPatternType.ARTICLE_NUMBER.equals(idp.type())) {
            articlePatterns.put(Pattern.compile(idp.pattern()), idp);
        } else if (IdPatternType.DEVICE_QR_CODE.equals(idp.type())
                || IdPatternType.BOX_QR_CODE.equals(idp.type())) {
            scanPatterns.put(Pattern.compile(idp.pattern()), idp);
            if (idp.infos() != null && idp.infos().length > 0) {
                // The i-th declared InfoType names capture group i+1, which is how
                // findInfoFromScan reads it; each compile makes a new key, separate from the one
                // in scanPatterns.
                infoPatterns.put(Pattern.compile(idp.pattern()), Arrays.asList(idp.infos()));
            }
        }
    }
    private static void processRewritePattern(RewritePattern rwp){
        LOG.debug("Processing rewrite pattern " + rwp.pattern());
        rewritePatterns.put(Pattern.compile(rwp.pattern()), rwp);
    }
    /**
     * Collects a single IdPattern first, then the entries of an IdPatterns container; the result
     * is empty when neither is present.
     */
    private static List<IdPattern> findPatterns(Class<? extends TaskFactory> cl){
        List<IdPattern> idplist = new ArrayList<>();

        IdPattern idpa = cl.getAnnotation(IdPattern.class);
        if (idpa != null) {
            idplist.add(idpa);
        }

        IdPatterns idps = cl.getAnnotation(IdPatterns.class);
        if (idps != null) {
            idplist.addAll(Arrays.asList(idps.value()));
        }  
        return idplist;
    }

    /**
     * Same collection order as findPatterns: the single annotation first, then the container
     * entries.
     */
    private static List<RewritePattern> findRewritePatterns(Class<? extends TaskFactory> cl){
        List<RewritePattern> rwplist = new ArrayList<>();

        RewritePattern rwpa = cl.getAnnotation(RewritePattern.class);
        if (rwpa != null) {
            rwplist.add(rwpa);
        }

        RewritePatterns rwps = cl.getAnnotation(RewritePatterns.class);
        if (rwps != null) {
            rwplist.addAll(Arrays.asList(rwps.value()));
        }  
        return rwplist;
    }
    
    private TaskHelper() {
    }
        
    public static ManualEntry[] getManualEntries(AgentProvider ap) {
        return getManualEntries(ap.getAgent());
    }

    /**
     * A ManualEntries container takes precedence over a single ManualEntry, which is wrapped in a
     * one-element array. The result is empty, not null, when neither is present. An agent for
     * which no task class can be found leads to a NullPointerException at the annotation lookup.
     */
    public static final ManualEntry[] getManualEntries(String agent) {
        Class<?> myTaskClass = null;

        myTaskClass = findTaskClass(agent);
        LOG.info("task is : " + myTaskClass);

        ManualEntries entries = myTaskClass.getAnnotation(ManualEntries.class);
        LOG.info("ManualEntries : " + entries);
        if (entries != null) {
            return entries.value();
        }
        ManualEntry me = myTaskClass.getAnnotation(ManualEntry.class);
        LOG.info("ManualEntry : " + me);
        if (me != null) {
            ManualEntry[] ret = new ManualEntry[1];
            ret[0] = me;
            return ret;
        }
        return new ManualEntry[0];
    }

    /**
     * Returns the cached class when the agent is known. Otherwise it asks tfRegistry for a
     * factory, records the class of a placeholder task and returns it, or returns null when there
     * is no factory. This branch needs initialize to have set tfRegistry.
     */
    private static final Class<?> findTaskClass(String agent) {
        if (!agentToClass.containsKey(agent)) {
            TaskFromAgentFactory tfr = tfRegistry.findTaskFactory(agent);
            if (tfr != null) {
                agentToClass.put(agent, tfr.create(agent, "dummy", "", "", 0L, TaskStatus.UNDONE, new Date()).getClass());
            }
        }
        return agentToClass.get(agent);
    }

    /**
     * Find the article number from a scanned article code
     *
     * @param scanText the scan result to check
     * @return the article number or null if the article number could not be extracted
     */
    public static final String findArticleFromScan(String scanText) {
        // Goes through findInfoFromScan, so a matching rewrite pattern is applied before the
        // article is extracted.
        return findInfoFromScan(scanText, InfoType.ARTICLE);                
    }

    /**
     * Find the possible agents for the given BarCode 
     */
    public static final Collection<String> findAgentsFromScanCode(String scanText) {
        // A set, so an agent matched by both an article pattern and a scan pattern appears once.
        Collection<String> ret = new HashSet<>();

        // first test for Articlenumbers, given in scan:
        if(findArticleFromScan(scanText) != null){
            // Each of the two calls repeats the rewrite and info-pattern matching.
            ret.addAll(findAgentsForArticle(findArticleFromScan(scanText)));        
        }
                
        for (Map.Entry<Pattern, IdPattern> e : scanPatterns.entrySet()) {
            // matches() requires the whole raw scanText to match; rewrite patterns do not apply to
            // this check.
            if (e.getKey().matcher(scanText).matches()) {                
                ret.add(e.getValue().agent());
            }
        }

        return ret;
    }

    /**
     * Find the serial number from a scanned QR-code or Barcode
     *
     * @param scanText the scan result to check
     * @return the serial number or null if the serial number could not be extracted
     */
    public static final String findSerialNumberFromScan(String scanText) {
        return findInfoFromScan(scanText, InfoType.SERIAL_NUMBER);
    }
    /**
     * Find the manufacturer from a scanned QR-code or Barcode
     *
     * @param scanText the scan result to check
     * @return the manufacturer or null if the manufacturer could not be extracted
     */
    public static final String findManufacturerFromScan(String scanText) {
        return findInfoFromScan(scanText, InfoType.MANUFACTURER);
    }

    /**
     * Find the serial numbers from a scanned QR-code or Barcode
     *
     * @param scanText the scan result to check
     * @return the serial numbers, empty if no serial number could be extracted
     */
    public static final Collection<String> findSerialNumberListFromScan(String scanText) {
        // 50 is only the initial capacity, not a limit.
        List<String> retList = new ArrayList<>(50);

        String tmp = findInfoFromScan(scanText, InfoType.SERIAL_NUMBER_LIST);
        if (tmp != null && tmp.length() > 0) {
            // Serial numbers are separated by underscores: "A1_B2" gives A1 and B2. String.split
            // drops trailing empty pieces.
            for (String sn : tmp.split("_")) {
                retList.add(sn);
            }
        }
        else{
            // if no list is used return the single serial-number
            // check for quantity > 1...
            tmp = findInfoFromScan(scanText, InfoType.SERIAL_NUMBER);
            if (tmp != null && tmp.length() > 0) {
                retList.add(tmp);

                // For a quantity above one, further serial numbers are generated by counting up.
                // Serial 00000042 with quantity 3 gives 00000042, 00000043 and 00000044. The first
                // is kept as scanned and the generated ones are zero-padded to eight digits. Both
                // values must parse as int, or NumberFormatException propagates.
                String quantity = findInfoFromScan(scanText, InfoType.QUANTITY);
                if(quantity != null && quantity.length()>0){
                    int q = 0;
                    int start = 0;
                    q = Integer.parseInt(quantity);
                    start = Integer.parseInt(tmp);
                    for(int ix=1;ix<q;ix++){
                        retList.add(String.format("%08d", start + ix));
                    }
                }
            }
            
        }

        return retList;
    }

    static{
        // The listed InfoTypes map in order to the first two capture groups. Because this block
        // runs after the first one, this pattern is tried after any annotation patterns.
        infoPatterns.put(Pattern.compile("^http://qr.scan.example/\\?rub=([A-Za-y0-9]*)&NS=([0-9]*)&28=([0-9]*)$"), Arrays.asList(InfoType.ARTICLE, InfoType.SERIAL_NUMBER));        
    }        
    
    /**
     * Applies at most one rewrite. It then walks infoPatterns in insertion order and returns the
     * group for infoType from the first pattern that declares it and fully matches. For a pattern
     * declaring ARTICLE then SERIAL_NUMBER, a SERIAL_NUMBER request returns group 2.
     */
    public static final String findInfoFromScan(String scanText, InfoType infoType){
        String rewriteScanText = scanText;
        for (Map.Entry<Pattern, RewritePattern> e : rewritePatterns.entrySet()) {
            // The rewrite test uses the original text; after a match, the loop stops.
            Matcher m = e.getKey().matcher(scanText);
            RewritePattern rwp = e.getValue();
            if (m.matches()) {
                // replaceAll treats the replacement as a String.replaceAll replacement, so it can
                // contain $n group references.
                rewriteScanText =  scanText.replaceAll(rwp.pattern(), rwp.replacement());
                // do processing on first pattern match only.
                break;
            }            
        }

        for (Map.Entry<Pattern, List<InfoType>> e : infoPatterns.entrySet()) {
            // Patterns that do not declare the requested InfoType are skipped, even if they would
            // match.
            if (e.getValue().contains(infoType)) {
                Matcher m = e.getKey().matcher(rewriteScanText);
                if (m.matches()) {
                    // The group can be null if it did not take part in the match, or empty if it
                    // matched nothing.
                    return m.group(e.getValue().indexOf(infoType) + 1);
                }
            }
        }
        
        // Reached when no pattern declaring the type matches, including when infoPatterns has none
        // for it.
        return null;
    }
    

    /**
     * Find the possible agents for the given article number
     */
    public static Collection<String> findAgentsForArticle(String article){
        // Every pattern whose regex fully matches contributes its agent; article must not be null,
        // since Pattern.matcher rejects null.
        Collection<String> ret = new HashSet<>();
        for (Map.Entry<Pattern, IdPattern> e : articlePatterns.entrySet()) {
            if (e.getKey().matcher(article).matches()) {
                ret.add(e.getValue().agent());
            }
        }
        return ret;
    }
    
    /**
     * Runs only while the flag is unset, so later calls are ignored even if they pass different
     * registries. vhRegistry is stored even when null, but view helpers are registered only into a
     * non-null registry.
     */
    public static void initialize(TaskFactoryRegistry tfReg, ViewHelperRegistry vhReg){
        if(!isInitialized()){
            TaskHelper.tfRegistry = tfReg;
            Reflections reflections = SonReflections.getReflections();
            // Device classes are loaded before any view helper or factory is registered.
            TaskHelper.registerKnownDevices(reflections);
            TaskHelper.vhRegistry = vhReg;        
            if(vhReg!=null){
                TaskHelper.registerViewHelpers(vhReg, reflections);
            }

            if (tfReg!=null){
                // Agent factories, device factories and create-task factories are registered in
                // that order, each from its own fresh instances.
                TaskHelper.registerTaskFromAgentFactories(tfReg, reflections);
                TaskHelper.registerTaskFromDeviceFactories(tfReg, reflections);
                TaskHelper.registerCreateTaskFactories(tfReg, reflections);
            }    
            // Set last, so a true result from waitInitialized means the registrations have run.
            setInitialized(true);
        }
    }

    /**
     * Uses new default registries.
     */
    public static void initialize(){
        initialize(new DefaultTaskFactoryRegistry(), new DefaultViewHelperRegistry());
    }

    public static ViewHelperRegistry getViewHelperRegistry(){
        return vhRegistry;
    }
    public static TaskFactoryRegistry getTaskFactoryRegistry(){
        return tfRegistry;
    }

    /**
     Ensure the loading of all device classes to register warnings.
      */
    private static void registerKnownDevices(Reflections reflections) {
        // Reading a field named instance with get(null) requires it to be static; reading it
        // initializes the declaring class. Reflection failures on that read are ignored.
        Set<Class<? extends KnownDevice>> knownDeviceClasses = reflections.getSubTypesOf(KnownDevice.class);
        for (Class<? extends KnownDevice> cl : knownDeviceClasses) {
            for (Field f : cl.getDeclaredFields()) {
                if ("instance".equals(f.getName())) {
                    try {
                        f.get(null);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                    }
                }
            }
        }
    }


    
    /**
     * Create a suiting executor for the given connection
     * @param conn the connection to create an executor for
     * @return the executor or null if none was found
     */
    public <C extends DeviceConnection> TaskExecutor<ExecutableTask<C>, C> createExecutor(C conn){
        // Rescans the classpath on every call and returns an executor from the first candidate, in
        // set order, whose direct generic superclass has a second type argument that conn is an
        // instance of. It builds that executor through a public constructor taking exactly that
        // type. If construction fails, the stack trace is printed and the next candidate is tried;
        // null means none fit.
        Reflections reflections = SonReflections.getReflections();
        
        Set<Class<? extends TaskExecutor>> taskExecutorClasses = reflections.getSubTypesOf(TaskExecutor.class);

        LOG.info("Connection class : " + conn.getClass());
        for(Class<? extends TaskExecutor> cl:taskExecutorClasses)
        {
            LOG.info("Executor canditate : " + cl);
            LOG.info("Executor superclass : " + cl.getGenericSuperclass());
            // Only the direct superclass is inspected, so executors with a non-generic superclass
            // are skipped.
            if(cl.getGenericSuperclass() instanceof ParameterizedType)
            {
                ParameterizedType superclass = (ParameterizedType) cl.getGenericSuperclass();
                LOG.info("Executor superclass : " + superclass);
                if(superclass.getActualTypeArguments().length > 1){
                    LOG.info("Type param : " + superclass.getActualTypeArguments()[1]);
                    // isInstance also accepts subclasses of the declared connection type.
                    if(((Class)superclass.getActualTypeArguments()[1]).isInstance(conn))
                    {
                        LOG.info("Executor Found");
                        try {
                            // Found !
                            Constructor<? extends TaskExecutor> c = cl.getConstructor((Class) superclass.getActualTypeArguments()[1]);                            
                            // getConstructor needs a public constructor whose parameter is exactly
                            // the declared type, not a supertype of it.
                            return c.newInstance(conn);                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }                      
                    }

                }                
            }
        }
        
        return null;
    }

    /**
     * Looks up the helper for the exact device class first, then falls back to the agent's helper
     * for KnownDevice.UNKNOWN. It returns null if both lookups fail and needs vhRegistry to be
     * set.
     */
    public static ViewHelper findViewHelper(String agent, Class deviceClass){
        Tuple<String, Class> tuple = new Tuple<>(agent, deviceClass);
        ViewHelper ret = vhRegistry.findViewHelper(tuple);
        if(ret == null){
            tuple = new Tuple<>(agent, KnownDevice.UNKNOWN.class);
            ret = vhRegistry.findViewHelper(tuple);
        }
        
        return ret;
    }

    /**
     * Needs both ForAgent and ForDevices. For each agent it creates and initializes one helper and
     * registers that same instance for every listed device class.
     */
    private static void registerViewHelpers(ViewHelperRegistry reg, Reflections reflections){
        Set<Class<? extends ViewHelper>> viewHelper = reflections.getSubTypesOf(ViewHelper.class);
        for(Class<? extends ViewHelper> cl:viewHelper){
            LOG.debug("ViewHelper canditate : " + cl);
            LOG.debug("ViewHelper superclass : " + cl.getGenericSuperclass());

            ForAgent ak = cl.getAnnotation(ForAgent.class);
            ForDevices dev = cl.getAnnotation(ForDevices.class);

            if(ak!=null && dev!=null){
                String[] agentinfo = ak.value();
                for(String ai:agentinfo){        
                    try {
                        ViewHelper f = cl.newInstance();        
                        f.initialize();
                        for(Class<? extends KnownDevice> d:dev.value()){
                            reg.registerViewHelper(ai, d, f);
                        }                           
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOG.error("Failed to instantiate view helper", e);
                    }
                }
            }
        }                
    }
    /**
     * Registers one fresh factory per AgentInfo under its key and agent, together with its default
     * manufacturer id; classes without ForAgentAndKey are skipped.
     */
    private static void registerCreateTaskFactories(TaskFactoryRegistry reg, Reflections reflections){
        // TaskFactories
        Set<Class<? extends TaskFromAgentFactory>> taskFromAgent = reflections.getSubTypesOf(TaskFromAgentFactory.class);

        for(Class<? extends TaskFromAgentFactory> cl:taskFromAgent){
            LOG.debug("Factory canditate : " + cl);

            ForAgentAndKey ak = cl.getAnnotation(ForAgentAndKey.class);  
            LOG.debug("ForAgentAndKey : " + ak);

            if(ak!=null){
                AgentInfo[] agentinfo = ak.value();
                for(AgentInfo ai:agentinfo){        
                    LOG.info("Start registering factory for key " + ai.key());
                    
                    try {                    
                        Object o = cl.newInstance();
                        if(o instanceof TaskFromAgentFactory){              
                            reg.registerCreateTaskFactory(ai.key(), ai.agent(), (TaskFromAgentFactory)o, ai.defaultMfgId());
                        }
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOG.error("Failed to create task factory", e);
                    }
                }
            }        
        }                
    }
    /**
     * Registers one fresh factory instance per agent name in ForAgent; a class listing two agents
     * is instantiated twice.
     */
    private static void registerTaskFromAgentFactories(TaskFactoryRegistry reg, Reflections reflections){
        // TaskFactories
        Set<Class<? extends TaskFromAgentFactory>> taskFromAgent = reflections.getSubTypesOf(TaskFromAgentFactory.class);

        for(Class<? extends TaskFromAgentFactory> cl:taskFromAgent){
            LOG.debug("Factory canditate : " + cl);
            LOG.debug("Factory superclass : " + cl.getGenericSuperclass());

            ForAgent ak = cl.getAnnotation(ForAgent.class);            
            if(ak!=null){
                String[] agentinfo = ak.value();
                for(String ai:agentinfo){        
                    LOG.info("Start registering factory for agent " + ai);
                    try {                    
                        Object o = cl.newInstance();
                        if(o instanceof TaskFromAgentFactory){                            
                            reg.registerTaskFactory(ai, (TaskFromAgentFactory)o);
                        }
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOG.error("Failed to create task factory", e);
                    }
                }
            }        
        }                
    }
        /**
         * Registers one fresh factory instance per device class listed in ForDevices; classes
         * without that annotation are skipped.
         */
        private static void registerTaskFromDeviceFactories(TaskFactoryRegistry reg, Reflections reflections){
        // TaskFactories
        Set<Class<? extends TaskFromDeviceFactory>> taskFromDevice = reflections.getSubTypesOf(TaskFromDeviceFactory.class);

        for(Class<? extends TaskFromDeviceFactory> cl:taskFromDevice){
            LOG.debug("Factory canditate : " + cl);
            LOG.debug("Factory superclass : " + cl.getGenericSuperclass());

            ForDevices forDevices = cl.getAnnotation(ForDevices.class);            
            if(forDevices!=null){
                Class<? extends KnownDevice>[] deviceClasses = forDevices.value();
                for(Class<? extends KnownDevice> deviceClass:deviceClasses){        
                    LOG.info("Start registering factory for device " + deviceClass);
                    try {                    
                        Object o = cl.newInstance();
                        if(o instanceof TaskFromDeviceFactory){                            
                            reg.registerTaskFactory(deviceClass, (TaskFromDeviceFactory)o);
                        }
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOG.error("Failed to create task factory", e);
                    }
                }
            }        
        }                
    }
    
}

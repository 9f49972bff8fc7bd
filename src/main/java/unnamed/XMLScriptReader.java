/*
 * Rebuilds an Installer object graph from a parsed XML script. parseInstaller applies the
 * essential identifiers to ProgressMonitor, builds the objects under installationObjects starting
 * from the element whose class is com.zerog.ia.installer.Installer, then calls restoreContents on
 * each FileAction listed under restorationObjects. createObject works recursively: it either looks
 * up a registered object by refID or instantiates one by class name, applies its property and
 * method children by reflection, and attaches rules, visual children and install children. Static
 * state links these calls: rootInstaller is handed to the InstallPiece objects built after it, and
 * referenceRemap redirects later lookups when an objectID was registered under another ID.
 */
package unnamed;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.HierarchicalScriptObject;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Rule;
import com.zerog.ia.installer.util.ProgressMonitor;
import com.zerog.ia.installer.util.magicfolders.InstallDirMF;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;
import com.zerog.ia.installer.util.magicfolders.ShortcutsMF;
import com.zerog.ia.script.ScriptObject;
import com.zerog.registry.UUID;

import java.beans.Beans;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class XMLScriptReader {
    /**
     * Registry used to resolve refID references and restoration entries by ID; createObject only
     * reads from it here, while setReferenceID on each new object supplies the ID it is found
     * under.
     */
    private static final ReferenceRegistry objectRegistry = ReferenceRegistry.getInstance();
    /**
     * Set when createObject builds the installer element, and cleared at the start and end of a
     * successful parse.
     */
    private static Installer rootInstaller = null;
    /**
     * Maps an objectID written in the script to the ID actually assigned to the object. A fresh
     * table is made for each parse, and it is consulted before every registry lookup.
     */
    private static Hashtable referenceRemap = null;

    /**
     * True from the moment the XML tree has been parsed until parseInstaller leaves through its
     * finally block, so it covers object building but not the XML read.
     */
    public static boolean parsing = false;
    /**
     * Set only by readInstallerDesignTime. In createObject it makes InstallDirMF and ShortcutsMF
     * magic folders return at once, without any configuration from their children.
     */
    public static boolean designTime = false;
    /**
     * This and the three Class fields below are filled lazily through class$ on first use, so each
     * class name is resolved once per run.
     */
    public static Class hashtableClass;
    public static Class magicFolderClass;
    public static Class integerClass;
    public static Class uuidClass;

    /**
     * Opens the file with buffering and parses it. The file is passed along so a design-time load
     * can record it as the project file. Any Throwable, including a missing file, is printed with
     * the file path and null is returned.
     */
    public final static Installer loadInstallerFile(File file) {
        InputStream c = null;

        try {
            try {
                c = new BufferedInputStream(new FileInputStream(file));

                Installer result = parseInstaller(c, file);
                c.close();
                return result;
            } finally {
                c = null;
            }
        } catch (Throwable t) {
            System.err.println("XMLScriptReader: error attempting to load project file:");
            System.err.println("    - " + file);
            t.printStackTrace();
        }
        return null;
    }

    /**
     * No file is passed, so the design-time redirection step in parseInstaller is skipped, and
     * designTime stays false.
     */
    public final static Installer readInstaller(final InputStream inputStream) {
        return parseInstaller(inputStream, null);
    }

    /**
     * designTime is only raised for this one parse; the finally block in parseInstaller resets it
     * whether parsing succeeds or fails.
     */
    public final static Installer readInstallerDesignTime(final InputStream inputStream) {
        designTime = true;
        return parseInstaller(inputStream, null);
    }

    /**
     * Returns null when the parser yields no root node or when any Throwable escapes the steps
     * below. The finally block resets both flags on every return path.
     */
    private final static Installer parseInstaller(final InputStream inputStream, File file) {
        try {
            Installer installer = null;

            try {
                ScriptNode rootNode = new ScriptParser(inputStream).parse();
                parsing = true;

                if (rootNode != null) {
                    // Resets the shared state so IDs and the root left by an earlier parse cannot
                    // affect this one.
                    rootInstaller = null;
                    referenceRemap = new Hashtable();

                    // script information
                    ProgressMonitor.setNumberOfScriptIncrements(Integer.parseInt(rootNode.getAttribute("increments")));
                    // Runs before the installer is built, so the script and build identifiers are
                    // already set and the authorization bytes are ready to attach once the
                    // installer exists.
                    byte[] authorization = applyEssentialInfo(ScriptNodes.findChild(rootNode, "essentialScriptInfo"));

                    // construct the installer object hierarchy
                    ScriptNode objects = ScriptNodes.findChild(rootNode, "installationObjects");
                    // If no element carries the installer class, installer is null and the next
                    // line throws a NullPointerException; the Throwable handler below then turns
                    // this into a null result.
                    installer = createInstaller(objects);
                    installer.setAuthorization(authorization);
                    objects = null;

                    // restoration
                    objects = ScriptNodes.findChild(rootNode, "restorationObjects");
                    // Runs after the whole graph is built, so every FileAction it names is
                    // registered and referenceRemap holds all the remapped IDs.
                    restoreObjects(objects);
                    // Only a file load in a Beans design-time environment with at least one
                    // remapped ID gets here. The property saver's
                    // updatePropertiesForRedirection(Hashtable) is looked up by name and given the
                    // remap, and any failure is printed rather than ending the load.
                    if ((file != null) && (Beans.isDesignTime()) && (!referenceRemap.isEmpty())) {
                        try {
                            installer.setProjectFile(file);
                            Object saver = installer.getExternalPropertySaver();
                            Method method = saver.getClass().getMethod("updatePropertiesForRedirection",
                                    hashtableClass == null
                                            ? (hashtableClass = class$("java.util.Hashtable"))
                                            : hashtableClass);
                            method.invoke(saver, referenceRemap);
                        } catch (Throwable disgardMe) {
                            if (Beans.isDesignTime()) {
                                disgardMe.printStackTrace();
                            }
                        }
                    }

                    // Dropping the remap and root after a successful parse keeps them from leaking
                    // into the next call.
                    referenceRemap = null;
                    rootInstaller = null;
                } else {
                    System.err.println("XMLScriptReader: unable to parse the provided script file.  File may have been invalid...");
                }

            } catch (ExceptionInInitializerError eiie) {
                System.err.println("XMLScriptReader: unable to parse the provided script file.  File may have been invalid...");
                eiie.getException().printStackTrace();
                return null;
            } catch (Throwable t) {
                System.err.println("XMLScriptReader: unable to parse the provided script file.  File may have been invalid...");
                t.printStackTrace();
                return null;
            }


            return installer;
        } finally {
            parsing = false;
            designTime = false;
        }
    }

    // restoration of objects after the tree building is done
    private final static void restoreObjects(ScriptNode objects) {
        // Each child carries a refID, which is redirected through referenceRemap, looked up, cast
        // to FileAction and restored. An ID that resolves to nothing or to a non-FileAction
        // throws, ending restoration and making parseInstaller return null.
        if (objects == null) {
            return;
        }
        Enumeration restorables = objects.enumerateChildren();

        if (restorables != null) {
            while (restorables.hasMoreElements()) {
                // get the indirect ID of the object to restore
                ScriptNode restoreable = (ScriptNode) restorables.nextElement();
                String indirectID = restoreable.getAttribute("refID");
                String remappedID = (String) referenceRemap.get(indirectID);
                if (remappedID != null) {
                    indirectID = remappedID;
                }

                // fetch object and restore its contents
                advanceProgress(10);
                ((FileAction) objectRegistry.lookup(indirectID))
                        .restoreContents();
                // Each restored entry advances progress by 20 increments in all: 10 before its
                // restoreContents call and 10 after.
                advanceProgress(10);
            }
        }
    }

    /**
     * Calls updateScriptIncrement once per unit; an amount of 0 or less does nothing.
     */
    private static void advanceProgress(int amount) {
        for (int i = 0; i < amount; i++) {
            ProgressMonitor.updateScriptIncrement();
        }
    }

    /**
     * Dispatches on each child element's name, and unknown names only advance progress. Returns
     * the authorizationID bytes: an empty array if none is present, and the last one if several
     * are.
     */
    private final static byte[] applyEssentialInfo(ScriptNode objects) {
        Enumeration essentials = objects.enumerateChildren();
        byte[] authorization = new byte[0];

        if (essentials != null) {
            while (essentials.hasMoreElements()) {
                ProgressMonitor.updateScriptIncrement();

                // get the object info to create
                ScriptNode essentialInformation = (ScriptNode) essentials.nextElement();
                String essentialName = essentialInformation.name;

                if ("scriptID".equals(essentialName)) {
                    ProgressMonitor.setScriptIdentifier(parseByteList(essentialInformation.value));
                } else if ("buildID".equals(essentialName)) {
                    ProgressMonitor.setBuildIdentifier(parseByteList(essentialInformation.value));
                } else if ("authorizationID".equals(essentialName)) {
                    authorization = parseByteList(essentialInformation.value);
                } else if ("editionID".equals(essentialName)) {
                    try {
                        // An editionID value is decoded from its byte list as UTF-8. Failures are
                        // caught here, so a bad edition value does not stop the parse.
                        Installer.setScriptBuildInfo(new String(parseByteList(essentialInformation.value), "UTF8"));
                    } catch (Throwable t) {
                        System.err.println("Please report the following to IA Engineering:");
                        System.err.println("XMLScriptReader: unable to set script build info:");
                        t.printStackTrace();
                    }
                } else if ("versionID".equals(essentialName)) {
                    int majorVersion = Integer.parseInt(essentialInformation.getAttribute("major"));
                    int minorVersion = Integer.parseInt(essentialInformation.getAttribute("minor"));
                    int updateVersion = Integer.parseInt(essentialInformation.getAttribute("revision"));
                }
            }
        } else {
            System.err.println("Unable to set the essential script info.  Installer will fail");
        }
        return authorization;
    }

    /**
     * Splits a comma-separated list of signed decimal bytes; for example, "12,-3,127" gives {12,
     * -3, 127}. StringTokenizer skips empty tokens, so "1,,2" gives two bytes. A token outside
     * -128..127 or one that is not numeric throws NumberFormatException to the caller.
     */
    private final static byte[] parseByteList(String byteList) {
        StringTokenizer bytes = new StringTokenizer(byteList, ",");
        byte[] identifier = new byte[bytes.countTokens()];

        for (int j = 0; j < identifier.length; j++) {
            identifier[j] = Byte.parseByte(bytes.nextToken());
        }
        return identifier;
    }

    /**
     * Scans the children in document order and builds only the first one whose class attribute
     * names the installer. Earlier children just advance progress, and this loop never visits
     * children after the match. Returns null when there is no match.
     */
    private final static Installer createInstaller(ScriptNode objects) {
        Installer installer = null;
        Enumeration objectNodes = objects.enumerateChildren();

        if (objectNodes != null) {
            // find and create the root installer object
            while (objectNodes.hasMoreElements()) {
                ProgressMonitor.updateScriptIncrement();
                // get the object info to create
                ScriptNode objectInformation = (ScriptNode) objectNodes.nextElement();

                // root creation where class == com.zerog.ia.installer.Installer
                if ("com.zerog.ia.installer.Installer".equals(objectInformation.getAttribute("class"))) {
                    installer = (Installer) createObject(objectInformation, true);
                    break;
                }
            }
        }
        return installer;
    }

    /**
     * elementIsInstaller is true only when called from createInstaller. Returns null for a
     * non-"object" element, an unresolved refID or a failed instantiation. An object found by
     * refID is the registered instance itself, and any configuration children are applied to it
     * again.
     */
    private final static Object createObject(ScriptNode objectInformation, boolean elementIsInstaller) {
        Object newObject = null;
        Class objectClass = null;

        // only accept elements named "object"
        if ("object".equals(objectInformation.name)) {
            // attempt to fetch the object from the registry
            String indirectID = objectInformation.getAttribute("refID");

            // reference object
            if (indirectID != null) {
                // Redirecting before the lookup lets a reference written with the script's
                // original objectID find an object registered under its new ID.
                String remappedID = (String) referenceRemap.get(indirectID);
                if (remappedID != null) {
                    indirectID = remappedID;
                }
                newObject = objectRegistry.lookup(indirectID);

                // resolved object's class
                if (newObject != null) {
                    objectClass = newObject.getClass();
                }
            } else {
                // create Local Object

                // get the class attribute (required!)
                String className = null;

                try {
                    className = objectInformation.getAttribute("class");

                    // only attempt to create additional if a non-null class
                    if (className != null) {
                        // A class that cannot be loaded goes to the catch below, which prints the
                        // refID and class name and leaves newObject null.
                        objectClass = Class.forName(className);

                        if ((magicFolderClass == null
                                ? (magicFolderClass = class$("com.zerog.ia.installer.util.magicfolders.MagicFolder"))
                                : magicFolderClass).isAssignableFrom(objectClass)) {
                            // magic folders are pre-created: fetch the existing instance
                            newObject = MagicFolder.get(Integer.parseInt(objectInformation.getAttribute("factoryID")));
                            // At design time these two folders keep their existing reference ID.
                            // The script's objectID is remapped to that ID when the two differ,
                            // and the early return skips root attachment and all child rules.
                            if (designTime && (newObject instanceof InstallDirMF || newObject instanceof ShortcutsMF)) {
                                indirectID = objectInformation.getAttribute("objectID");
                                if (indirectID != null) {
                                    String newReferenceID = ((ScriptObject) newObject).getReferenceID();
                                    if (!indirectID.equals(newReferenceID)) {
                                        referenceRemap.put(indirectID, newReferenceID);
                                    }
                                }
                                return newObject;
                            }
                        } else if ((integerClass == null
                                ? (integerClass = class$("java.lang.Integer"))
                                : integerClass) == objectClass) {
                            // Integer has no no-arg constructor, so it is built from the node
                            // value instead; for example, value "42" becomes Integer 42.
                            newObject = new Integer(Integer.parseInt(objectInformation.value));
                        } else {
                            // Every other class is created through its public no-arg constructor.
                            newObject = objectClass.newInstance();
                        }

                        // set the reference ID
                        indirectID = objectInformation.getAttribute("objectID");
                        if (indirectID != null) {
                            // setReferenceID returns the ID actually used. When it differs from
                            // the script's objectID, the pair is recorded so later refID lookups
                            // and restoration follow the new ID.
                            String checkID = ((ScriptObject) newObject).setReferenceID(indirectID);
                            if (!indirectID.equals(checkID)) {
                                referenceRemap.put(indirectID, checkID);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // give better error info
                    System.err.println("Please report the following to IA Engineering:");
                    System.err.println("XMLScriptReader: ERROR during instantiation of object.  This object was lost!");
                    System.err.println("    - refID: " + indirectID);
                    System.err.println("    - class: " + className);
                    t.printStackTrace();

                }
            }
        }

        // only configure if an object was created
        if (newObject != null) {
            // the installer element becomes the root installer
            if (elementIsInstaller) {
                // The installer becomes rootInstaller before its own children are processed, so
                // the InstallPiece objects nested under it receive it through setInstaller.
                rootInstaller = (Installer) newObject;
            } else {
                // attach install pieces to the root installer
                if (newObject instanceof InstallPiece) {
                    ((InstallPiece) newObject).setInstaller(rootInstaller);
                }
            }

            // manipulate the newly built object
            Enumeration configurationRules = objectInformation.enumerateChildren();

            // Children are handled in document order. Each one is a property, method, rules,
            // visualChildren or installChildren element; any other name is skipped after its
            // progress increment.
            if (configurationRules != null) {
                String methodName = null;

                // handle all the creation rules
                Enumeration subRules = null;
                Object[] parameters = null;
                Class[] parameterTypes = null;
                boolean error = false;


                // done creation: can now apply property/method rules to object
                // determine type of rule: method || property
                while (configurationRules.hasMoreElements()) {
                    ProgressMonitor.updateScriptIncrement();

                    // get the object info to create
                    ScriptNode rule = (ScriptNode) configurationRules.nextElement();
                    String ruleName = rule.name;

                    // handle method or property
                    if ("property".equals(ruleName) || "method".equals(ruleName)) {

                        // Reset for each rule so arguments from the previous rule are not reused.
                        subRules = null;
                        parameters = null;
                        parameterTypes = null;

                        methodName = rule.getAttribute("name");
                        if (("property".equals(ruleName)) && (methodName != null)) {
                            // A property name becomes its setter by capitalizing the first letter;
                            // for example, "installDir" becomes "setInstallDir". Method names are
                            // used as written.
                            methodName = "set" + Character.toUpperCase(methodName.charAt(0)) + methodName.substring(1);
                        }

                        // attempt to apply method to object
                        if (methodName != null) {

                            // create the arguments that must be passed to the method - only if required
                            subRules = rule.enumerateChildren();
                            if (subRules != null) {
                                // When enumerateChildren returns something, both arrays are sized
                                // to the child count and filled in order by index i.
                                parameters = new Object[rule.getChildren().size()];
                                parameterTypes = new Class[rule.getChildren().size()];
                                int i = 0;
                                Object primitiveForm = null;
                                Class returnType = null;

                                // create the parameters
                                Object knownGood = null;
                                while (subRules.hasMoreElements()) {
                                    ProgressMonitor.updateScriptIncrement();
                                    // create parameter
                                    ScriptNode parentRule = (ScriptNode) subRules.nextElement();
                                    String parameterType = parentRule.name;
                                    // The parameter element's name chooses the conversion: an
                                    // object (with UUID read specially), a string's text, or
                                    // otherwise a primitive keyword.
                                    if ("object".equals(parameterType)) {
                                        // UUID arguments are read from the string inside their
                                        // update method instead of being instantiated through
                                        // createObject.
                                        if (isUuidObject(parentRule)) {
                                            knownGood = readUuid(parentRule);
                                        } else {
                                            knownGood = createObject(parentRule, false);
                                        }
                                    } else if ("string".equals(parameterType)) {
                                        try {
                                            knownGood = parentRule.text;
                                        } catch (Throwable t) {
                                            knownGood = "";
                                        }
                                    } else {
                                        try {
                                            // convert primitive to object
                                            primitiveForm = createPrimitive(parameterType, parentRule);

                                            // fetch the actual field for the primitive class
                                            Field primitiveField = primitiveForm.getClass().getField("TYPE");

                                            // extract the class instance from the primitive
                                            Class primitiveClass = (Class) primitiveField.get(null);

                                            // generate the approprate accessor method
                                            String typeName = primitiveClass.getName();
                                            typeName = typeName.substring(typeName.lastIndexOf(".") + 1);
                                            String valueMethodName = Character.toLowerCase(typeName.charAt(0)) + typeName.substring(1) + "Value";

                                            // fetch the accessor method
                                            Method valueExtractorMethod = primitiveForm.getClass().getMethod(valueMethodName);

                                            // fetch the primitive value from the object
                                            knownGood = (Object) valueExtractorMethod.invoke(primitiveForm);
                                            returnType = valueExtractorMethod.getReturnType();
                                        } catch (Throwable err) {
                                            System.err.println("XMLScriptReader: error generating primitive type: ");
                                            err.printStackTrace();
                                            // Any conversion failure leaves knownGood null,
                                            // including an unknown keyword, where createPrimitive
                                            // returns null and getClass throws.
                                            knownGood = null;
                                        }
                                    }

                                    // parse and record the parameter
                                    if (knownGood != null) {
                                        if (returnType == null) {
                                            // returnType is set only on the primitive path; object
                                            // and string arguments are typed by their runtime
                                            // class.
                                            returnType = knownGood.getClass();
                                        }
                                        parameterTypes[i] = returnType;
                                        // Cleared so the next parameter does not inherit a
                                        // primitive type.
                                        returnType = null;
                                        parameters[i++] = knownGood;
                                    } else {
                                        System.err.println("**** A parameter to a method was not available: method not invoked");
                                        System.err.println("    - " + ClassNames.getClassSimpleNameOf(newObject) + "." + methodName + "(");
                                        for (int j = 0; (parameterTypes != null) && (j < parameterTypes.length); j++) {
                                            System.err.print(ClassNames.getSimpleName(parameterTypes[j]));
                                            if (j + 1 < parameterTypes.length) {
                                                System.err.print(", ");
                                            }
                                        }
                                        System.err.println(")");
                                        // One unavailable argument abandons the whole call:
                                        // parameters becomes null, so the invocation below is
                                        // skipped, and the remaining arguments are not built.
                                        parameters = null;
                                        break;
                                    }
                                }
                            } else {
                                // Empty arrays make getMethod look up the no-argument method of
                                // that name.
                                parameters = new Object[0];
                                parameterTypes = new Class[0];
                            }

                            // apply method to object (only if the parameter array was generated)
                            if (parameters != null) {
                                try {
                                    Method method = null;

                                    try {
                                        // attempt to fetch an exact correct match method
                                        method = objectClass.getMethod(methodName, parameterTypes);
                                        // invoke the method with the specified parameters
                                        method.invoke(newObject, parameters);
                                    } catch (NoSuchMethodException nsme) {
                                        // attempt to fetch a more generic method name (where assignable)
                                        method = findCompatibleMethod(objectClass, methodName, parameterTypes);
                                        // method exists: invoke it
                                        method.invoke(newObject, parameters);
                                    }
                                } catch (Throwable t) {
                                    // Any failure here, including an exception thrown by the
                                    // invoked method itself, is printed and only this rule is
                                    // skipped; later rules are still applied.
                                    System.err.println("Unable to invoke the method:");
                                    System.err.print("    " + ClassNames.getClassSimpleNameOf(newObject) + "." + methodName + "(");
                                    for (int j = 0; (parameterTypes != null) && (j < parameterTypes.length); j++) {
                                        System.err.print(ClassNames.getSimpleName(parameterTypes[j]));
                                        if (j + 1 < parameterTypes.length) {
                                            System.err.print(", ");
                                        }
                                    }
                                    System.err.println(")");
                                    System.err.println("    Some installer configuration information may be lost");
                                    t.printStackTrace();
                                }
                            }
                        }

                        // install rules
                    } else if ("rules".equals(ruleName)) {
                        try {
                            // The cast requires an InstallPiece; any other object, or a failure in
                            // a rule child, is reported here and the remaining configuration
                            // continues.
                            addRules((InstallPiece) newObject, rule);
                        } catch (Throwable t) {
                            System.err.println("XMLScriptReader: error processing install rules for object");
                            System.err.println("    object info: " + objectInformation);
                            System.err.println("    Some installer configuration information may be lost");
                            t.printStackTrace();
                        }
                    } else if ("visualChildren".equals(ruleName)) {
                        // visual children
                        try {
                            // The cast requires a HierarchicalScriptObject; failures are reported,
                            // and children added before the failure stay attached.
                            addVisualChildren((HierarchicalScriptObject) newObject, rule);
                        } catch (Throwable t) {
                            System.err.println("XMLScriptReader: error processing visual children for object");
                            System.err.println("    object info: " + objectInformation);
                            System.err.println("    Some installer configuration information may be lost");
                            t.printStackTrace();
                        }
                    } else if ("installChildren".equals(ruleName)) {
                        // install children
                        try {
                            // Same handling as visualChildren, but the children are added through
                            // addInstallChild.
                            addInstallChildren((HierarchicalScriptObject) newObject, rule);
                        } catch (Throwable t) {
                            System.err.println("XMLScriptReader: error processing install children for object");
                            System.err.println("    object info: " + objectInformation);
                            System.err.println("    Some installer configuration information may be lost");
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
        return newObject;
    }

    /**
     * A logicalOperation of "OR" switches the piece to OR evaluation; any other value, or none,
     * leaves its current setting. Each child is built by createObject and cast to Rule, and a null
     * result is passed to addRule as it is.
     */
    private final static void addRules(InstallPiece piece, ScriptNode rule) {
        Enumeration radeonRules = rule.enumerateChildren();

        if (radeonRules != null) {
            if ("OR".equals(rule.getAttribute("logicalOperation"))) {
                piece.setLogically_AND_Rules(false);
            }
            while (radeonRules.hasMoreElements()) {
                ProgressMonitor.updateScriptIncrement();
                // get the object info to create
                ScriptNode radeon = (ScriptNode) radeonRules.nextElement();
                piece.addRule((Rule) createObject(radeon, false));
            }
        }
    }

    /**
     * Children are built in document order and added in that order. A child that createObject
     * returns as null is skipped instead of added.
     */
    private final static void addVisualChildren(HierarchicalScriptObject parent, ScriptNode rule) {
        Enumeration children = rule.enumerateChildren();

        if (children != null) {
            while (children.hasMoreElements()) {
                ScriptNode childInfo = (ScriptNode) children.nextElement();
                ProgressMonitor.updateScriptIncrement();
                // get the object info to create
                HierarchicalScriptObject child = (HierarchicalScriptObject) createObject(childInfo, false);
                if (child != null) {
                    parent.addVisualChild(child);
                }
            }
        }
    }

    /**
     * Matches addVisualChildren step for step, except that each child goes to addInstallChild.
     */
    private final static void addInstallChildren(HierarchicalScriptObject parent, ScriptNode rule) {
        Enumeration children = rule.enumerateChildren();

        if (children != null) {
            while (children.hasMoreElements()) {
                ScriptNode childInfo = (ScriptNode) children.nextElement();
                ProgressMonitor.updateScriptIncrement();
                // get the object info to create
                HierarchicalScriptObject child = (HierarchicalScriptObject) createObject(childInfo, false);
                if (child != null) {
                    parent.addInstallChild(child);
                }
            }
        }
    }

    /**
     * Scans the public methods, including inherited ones, and picks the first with the same name
     * and parameter count whose declared types are each assignable from the required types.
     * getMethods has no fixed order, so the choice among several compatible overloads is not
     * fixed. Throws NoSuchMethodException when nothing is picked.
     */
    private final static Method findCompatibleMethod(Class c, String methodName, Class[] requiredParameterTypes)
            throws NoSuchMethodException {
        Method result = null;

        Method[] methods = c.getMethods();
        Class[] arguments = null;

        boolean compatible = false;
        int requiredParameterTypeCount = requiredParameterTypes.length;

        for (int i = 0; (i < methods.length) && (result == null); i++) {
            if (methodName.equals(methods[i].getName())) {
                arguments = methods[i].getParameterTypes();
                if (arguments.length == requiredParameterTypeCount) {
                    for (int j = 0; j < requiredParameterTypeCount; j++) {
                        if (arguments[j].isAssignableFrom(requiredParameterTypes[j])) {
                            compatible = true;
                        } else {
                            compatible = false;
                            break;
                        }
                    }
                }
                if (compatible) {
                    result = methods[i];
                }
            }
        }
        if (result != null) {
            return result;
        }
        throw new NoSuchMethodException();
    }

    /**
     * Maps a primitive keyword to its wrapper parsed from the node value. For example, "boolean"
     * with "TRUE" gives true, since only a case-insensitive "true" is true, and "char" with "xyz"
     * gives 'x'. A numeric parse error throws to the caller's catch, and an unknown keyword
     * returns null after a message.
     */
    private final static Object createPrimitive(String type, ScriptNode primitiveObj) {
        Object result = null;

        String value = primitiveObj.value;

        if ("byte".equals(type)) {
            result = new Byte(value);
        } else if ("char".equals(type)) {
            result = new Character(value.charAt(0));
        } else if ("boolean".equals(type)) {
            result = new Boolean(value);
        } else if ("short".equals(type)) {
            result = new Short(value);
        } else if ("int".equals(type)) {
            result = new Integer(value);
        } else if ("long".equals(type)) {
            result = new Long(value);
        } else if ("float".equals(type)) {
            result = new Float(value);
        } else if ("double".equals(type)) {
            result = new Double(value);
        } else {
            System.err.println("XMLScriptReader: Unhandled primitive type: " + primitiveObj);
        }
        return result;
    }

    /**
     * True only for an "object" element whose class attribute equals the UUID class name.
     */
    private final static boolean isUuidObject(ScriptNode parentRule) {
        String className = parentRule.getAttribute("class");
        return ((parentRule != null) &&
                (parentRule.name.equals("object")) &&
                (className != null) &&
                (className.equals((uuidClass == null
                        ? (uuidClass = class$("com.zerog.registry.UUID"))
                        : uuidClass).getName())));
    }

    /**
     * Expects the shape object, then a method named "update", then a string, taking the first
     * child at each level and passing the string's text to UUID.a. Any other shape returns null,
     * which makes createObject abandon the method call.
     */
    private final static Object readUuid(ScriptNode parentRule) {
        ScriptNode update = firstChild(parentRule);
        if (isUpdateMethod(update)) {
            ScriptNode stringObj = firstChild(update);
            if (isStringNode(stringObj)) {
                return UUID.a(stringObj.text);
            }
        }
        System.err.println("XMLScriptReader: UUID object malformed in script: " + parentRule);
        return null;
    }

    /**
     * Returns the first child, or null when the child vector is empty; the loop body returns on
     * its first pass.
     */
    private final static ScriptNode firstChild(ScriptNode parent) {
        Vector children = parent.getChildren();
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            return (ScriptNode) e.nextElement();
        }
        return null;
    }

    private final static boolean isUpdateMethod(ScriptNode methodNode) {
        // Reading the name only when the node exists makes the check work on the null that
        // firstChild can return.
        String methodName = (methodNode == null) ? null : methodNode.getAttribute("name");
        return ((methodNode != null) &&
                (methodNode.name.equals("method")) &&
                (methodName != null) &&
                (methodName.equals("update")));
    }

    private final static boolean isStringNode(ScriptNode stringNode) {
        return ((stringNode != null) &&
                (stringNode.name.equals("string")));
    }

    /**
     * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
     * class$ can be called inside the conditional expressions that fill the cached Class fields
     * without a try block.
     */
    public static Class class$(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

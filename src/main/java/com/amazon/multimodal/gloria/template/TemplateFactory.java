/*
 * Finds template files in Android assets and wraps them as GloriaTemplate objects. Construction
 * builds one qualifier table and one pair of install and resolve converters. It then builds two
 * QualifierSystem instances that share them, one filled from the directories listed in the host
 * path's qualifiers.cfg and one from the "default" path's. getTemplate walks the retrieval modes
 * in order, and the JAR mode asks the host system first and falls back to the default system. The
 * Context is held weakly and read again whenever assets are opened, both during construction and
 * inside ClassLoaderRetriever at lookup time, so it must stay alive as long as templates are
 * loaded.
 */
package com.amazon.multimodal.gloria.template;

import android.content.Context;
import android.util.Log;

import com.amazon.multimodal.gloria.provider.GloriaTemplate;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierConverter;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierParser;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierSystem;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierTable;
import com.amazon.multimodal.gloria.provider.qualifier.TemplatePropertiesConverter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Template factory reads in templates and generates an GloriaTemplate object.
 */
public class TemplateFactory {
    /**
     * An instance of Logger to write logs.
     */
    private static final Logger LOGGER = Logger.getLogger(TemplateFactory.class.getSimpleName());

    private static final String TAG = TemplateFactory.class.getSimpleName();
    /**
     * Set of accepted base names of qualified directories
     */
    private static Set<String> ACCEPTED_BASE_NAMES = new HashSet<String>(2);

    /**
     * The speechlet id passed to the loaded templates
     */
    private String mSpeechletId;

    /**
     * The Qualifier System to handle template retrieval
     */
    private QualifierSystem<String, TemplateProperties, InputStream> mDefaultQualifierSystem;

    /**
     * The External Qualifier System to handle template retrieval
     */
    private QualifierSystem<String, TemplateProperties, InputStream> mExternalQualifierSystem;

    private QualifierConverter<String> mDefaultInstallConverter;

    private QualifierConverter<TemplateProperties> mDefaultResolveConverter;

    private QualifierTable mDefaultQualifierTable;

    private WeakReference<Context> mContextRef;

    static{
        // Only directories whose base name is "templates" are installed; other lines of a
        // qualifiers.cfg are skipped.
        ACCEPTED_BASE_NAMES.add("templates");
    }

    /**
     * The default order holds the single JAR mode; setRetrievalOrder can replace it.
     */
    private RetrievalMode[] mOrderedRetrievalModes = {RetrievalMode.JAR};

    /**
     * Constructor.  It installs the qualified directories listed in the "qualifiers.cfg" Android asset
     * of the host path and of the "default" path.
     * If a qualifier config cannot be read, nothing is installed for that path.
     * @param hostClassLoader the class loader (unused)
     * @param hostPath an Android asset path
     * @param majorVersion the content major version number.
     * @param speechletId speechlet id
     * @param urlEncoder url encoder (unused)
     * @param context android context
     */
    TemplateFactory(final ClassLoader hostClassLoader,
                    final String hostPath,
                    final int majorVersion,
                    final String speechletId,
                    final URLEncoder urlEncoder,
                    final Context context) {
        mSpeechletId = speechletId;
        mContextRef = new WeakReference<>(context);

        // Order matters: both qualifier systems are built from the converters created here, so
        // this call must come first.
        initializeDefaultConverters(majorVersion);
        initializeDomainQualifierSystem(hostPath, majorVersion);
        initializeDefaultQualifierSystem();
    }

    /**
     * Constructor with null encoder.
     * @param hostClassLoader the class loader (unused)
     * @param hostPath an Android asset path
     * @param majorVersion the content major version number.
     * @param speechletId speechlet id
     * @param context android context
     */
    protected TemplateFactory(final ClassLoader hostClassLoader,
                            final String hostPath,
                            final int majorVersion,
                            final String speechletId,
                            final Context context) {
        this(hostClassLoader, hostPath, majorVersion, speechletId, null, context);
    }

    private void initializeDefaultConverters(int majorVersion) {
        try {
            // Both converters below share this one table. An IOException while building the table
            // or the resolve converter becomes an IllegalStateException, so the constructor fails
            // rather than leaving null converters.
            mDefaultQualifierTable = new QualifierTable(majorVersion, mContextRef.get());
        } catch (IOException e){
            throw new IllegalStateException("Default qualifier table failed to construct.");
        }

        mDefaultInstallConverter = new QualifierParser(mDefaultQualifierTable);

        try {
            mDefaultResolveConverter = new TemplatePropertiesConverter(mDefaultQualifierTable, mContextRef.get());
        } catch (IOException e){
            throw new IllegalStateException("Default resolve converter failed to construct.");
        }
    }

    private void initializeDomainQualifierSystem(String hostPath, int majorVersion){
        mExternalQualifierSystem =
                new QualifierSystem<String, TemplateProperties, InputStream>(mDefaultInstallConverter, mDefaultResolveConverter);

        // Host-path directories go into the external system, which getTemplateByJar consults
        // before the default one.
        initializeDirectoryIntoSystem(hostPath, mExternalQualifierSystem);
    }

    private void initializeDefaultQualifierSystem(){
        mDefaultQualifierSystem =
                new QualifierSystem<String, TemplateProperties, InputStream>(mDefaultInstallConverter, mDefaultResolveConverter);

        // The "default" asset path supplies the fallback templates.
        initializeDirectoryIntoSystem("default", mDefaultQualifierSystem);
    }

    private void initializeDirectoryIntoSystem(String hostPath, QualifierSystem<String, ?, InputStream> qualifierSystem){
        InputStream content = null;
        try {
            // If the config cannot be opened, the error is logged and this system is left with
            // nothing installed instead of throwing.
            content = getContext().getAssets().open(hostPath + "/qualifiers.cfg");
        } catch (IOException e) {
            Log.e(TAG, "Error accessing qualifier config file");
        }
        if (content == null) {
            return;
        }

        // each line names a directory: base name, optionally followed by "-" and its qualifiers
        Scanner qualifiers = new Scanner(content);
        while (qualifiers.hasNextLine()) {
            final String qualifier = qualifiers.nextLine();
            // Splits only at the first hyphen: "templates-en-rUS" gives base "templates" and
            // qualifier "en-rUS". A bare "templates" line gives a one-element array, so the
            // qualifier passed is null. A blank line gives an empty base name and is skipped.
            final String[] baseAndQualifiers = qualifier.split("-", 2);
            if (ACCEPTED_BASE_NAMES.contains(baseAndQualifiers[0])) {
                // The retriever keeps the whole line as its directory, so assets are later read
                // from the host path, then the full directory line, then the template name.
                qualifierSystem.install(baseAndQualifiers[0], new ClassLoaderRetriever(hostPath, qualifier),
                        baseAndQualifiers.length == 2 ? baseAndQualifiers[1] : null);
            }
        }
        qualifiers.close();
    }

    public Context getContext() {
        // Returns null once the Context has been garbage collected; the callers here dereference
        // the result directly.
        return mContextRef.get();
    }

    /**
     * It resolves the template properties and figure out the right template to load into local memory.
     * @param templateProperties the resolved template properties
     * @return the valid Gloria template
     */
    public GloriaTemplate getTemplate(TemplateProperties templateProperties) {
        if (templateProperties != null) {
            // Modes are tried in array order and the first one to return a stream wins; an empty
            // order array means nothing is ever found.
            for (int i = 0; i < mOrderedRetrievalModes.length; i++) {
                InputStream templateFile = getTemplateByMode(templateProperties, mOrderedRetrievalModes[i]);
                if (templateFile != null) {
                    // The stream is handed to GloriaTemplate together with the speechlet id and
                    // the current Context.
                    return new GloriaTemplate(templateProperties, templateFile, mSpeechletId, mContextRef.get());
                }
            }
            LOGGER.log(Level.SEVERE, String.format("%s template not found.", templateProperties.getTemplateName().getPath()));
        } else {
            LOGGER.log(Level.SEVERE, String.format("TemplateProperties should not be null."));
        }
        // Null is returned both for null properties and when no mode finds the template, and each
        // case is logged at SEVERE.
        return null;
    }

    /**
     * It selects different ways to load template.
     * @param templateProperties the resolved template properties
     * @param retrievalMode the retrieval mode
     * @return the file stream of the template.
     */
    private InputStream getTemplateByMode(TemplateProperties templateProperties, RetrievalMode retrievalMode) {
        // Only JAR has a loader; the default branch yields null, so getTemplate moves on to the
        // next mode.
        switch (retrievalMode) {
            case JAR:
                return getTemplateByJar(templateProperties);
            default:
                return null;
        }
    }

    /**
     * Load templates from the asset resources.
     * @param templateProperties the resolved template properties
     * @return the file stream of the template.
     */
    private InputStream getTemplateByJar(TemplateProperties templateProperties) {
        // The template path is looked up under the "templates" base name in the host system first.
        InputStream templateFile = mExternalQualifierSystem.resolve("templates", templateProperties.getTemplateName().getPath(), templateProperties);

        // On a miss, the same lookup is repeated in the system built from the "default" assets;
        // null here means neither system had the template.
        if (templateFile == null) {
            LOGGER.log(Level.INFO, String.format("%s template not found. Searching in common package. ",
                    templateProperties.getTemplateName().getPath()));
            templateFile =
                    mDefaultQualifierSystem.resolve(
                            "templates",templateProperties.getTemplateName().getPath(), templateProperties);
        }
        return templateFile;
    }

    protected void setRetrievalOrder(RetrievalMode ...orderedRetrievalModes) {
        // The caller's array is stored as is, not copied, and getRetrievalOrder returns that same
        // array, so later changes to it alter the lookup order.
        mOrderedRetrievalModes = orderedRetrievalModes;
    }

    protected RetrievalMode[] getRetrievalOrder() {
        return mOrderedRetrievalModes;
    }

    /**
     * Opens assets through the outer factory's Context, so it is an inner class and works only
     * while that Context is still reachable.
     */
    class ClassLoaderRetriever implements QualifiedRetriever<InputStream>
    {
        private String mBasePath;
        private String mDirectory;

        ClassLoaderRetriever(final String basePath, final String directory) {
            mBasePath = basePath;
            mDirectory = directory;
        }

        @Override
        public InputStream retrieve(final String name) {
            // For base path "default", directory "templates-land" and name "card", the asset
            // opened is "default/templates-land/card".
            final String resourcePath = String.format("%s/%s/%s", mBasePath, mDirectory, name);
            InputStream resourceValue = null;
            try {
                // A missing asset throws IOException, which is logged and turned into a null
                // return so the caller can fall back.
                resourceValue = getContext().getAssets().open(resourcePath);
            } catch (IOException e) {
                Log.e(TAG, "Error accessing resource from assets");
            }

            if (resourceValue != null) {
                LOGGER.log(Level.INFO, String.format("Resource: %s found at %s", name, resourcePath));
            } else {
                LOGGER.log(Level.INFO, String.format("Resource: %s not found at %s", name, resourcePath));
            }

            return resourceValue;
        }
    }

    /**
     * JAR is the only mode; getTemplateByMode returns null for any mode it has no case for.
     */
    protected enum RetrievalMode {
        JAR;
    }
}

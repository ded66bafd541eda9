/*
 * Annotation processor that, in every round before the last, records the binary names of the type
 * elements carrying the supported annotation into a MetadataCollector, and in the final round
 * hands all collected names to MetadataStore to write out. The collector is the state shared
 * across rounds, so one processor instance has to see each round in turn. process returns false on
 * every path, so the annotations stay unclaimed for other processors.
 */
package com.midanor.commons.processor;

import java.io.IOException;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * Collects the classes annotated with Parser.APPLICATION and, in the last round, writes their
 * names to Parser.APPLICATION_METADATA.
 */
@SupportedAnnotationTypes(Parser.APPLICATION)
public class MetadataProcessor extends AbstractProcessor {

    /**
     * Lives across rounds: filled by insert during rounds and read only when processingOver is
     * true.
     */
    private final MetadataCollector collector = new MetadataCollector();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares the newest source level of the running compiler, so javac does not warn that
        // the processor supports an older version than the one being compiled.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The final round brings no new elements, and writing is deferred to it so the file covers
        // classes from every earlier round.
        if (roundEnv.processingOver()) {
            // With nothing collected, no file is written at all.
            if (!collector.getMetadatas().isEmpty()) {
                try {
                    new MetadataStore(processingEnv).writeMetadatas(collector.getMetadatas());
                } catch (IOException e) {
                    // An IO failure is reported as a compile error instead of thrown, so javac
                    // lists it and the compilation fails.
                    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Failed to write metadata: " + e);
                }
            }
            return false;
        }
        for (TypeElement annotation : annotations) {
            for (Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
                // Only types are recorded; an annotated method or field is skipped.
                if (element instanceof TypeElement) {
                    // The binary name keeps '$' for nested types, so Outer.App is stored as
                    // demo.Outer$App, the form Class.forName accepts.
                    collector.insert(processingEnv.getElementUtils().getBinaryName((TypeElement) element).toString());
                }
            }
        }
        return false;
    }
}

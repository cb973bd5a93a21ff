package com.obbenor.woodstock.translator.interfaces;

/**
 * A map (translation object) as the API hands it to an engine: the loaded, compiled map that
 * TranslationObject.load reads (TranslationObject is the engine's one kind).
 */
public interface IMap {
}

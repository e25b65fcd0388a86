package com.branerio.integrator.queryframework;

/**
 * The result type of a cursored read, which finders pass on unmapped. The queries of this
 * edition answer whole collections, so none is built here.
 */
public class CursoredStream {
}

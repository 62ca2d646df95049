/* Stand-in for the recognition engine's internal ParameterList (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

/** The arguments of one interface function, read by the engine in declaration order. */
public class ParameterList extends Structure {
}

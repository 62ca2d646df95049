/* Stand-in for the recognition engine's IFloatStroke (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

public interface IFloatStroke {
    int getPointCount();

    float getX(int index);

    float getY(int index);
}

/*
 * Holds a 4x4 float matrix as sixteen named fields and works on it in place: it builds identity
 * and X rotations, transposes, inverts, transforms points, and copies itself out to a
 * column-ordered array for OpenGL. Every operation overwrites this matrix, so clone() is the way
 * to keep the old values.
 */
package com.dordefen.voo3d.data;

/**
 * A 4x4 matrix stored by rows: e0 to e3 is the first row, e12 to e15 the last. Vectors are columns
 * multiplied from the right, so the translation sits in e3, e7 and e11 (the same layout
 * Vector4.multMatrix4 reads). A new matrix is the identity.
 */
public class Matrix4
{
	public float e0, e1, e2, e3;
	public float e4, e5, e6, e7;
	public float e8, e9, e10, e11;
	public float e12, e13, e14, e15;

	public Matrix4()
	{
		identity();
	}

	public Matrix4 clone()
	{
		Matrix4 oMatrix = new Matrix4();
		oMatrix.e0 = e0;	oMatrix.e1 = e1;	oMatrix.e2 = e2;	oMatrix.e3 = e3;
		oMatrix.e4 = e4;	oMatrix.e5 = e5;	oMatrix.e6 = e6;	oMatrix.e7 = e7;
		oMatrix.e8 = e8;	oMatrix.e9 = e9;	oMatrix.e10 = e10;	oMatrix.e11 = e11;
		oMatrix.e12 = e12;	oMatrix.e13 = e13;	oMatrix.e14 = e14;	oMatrix.e15 = e15;
		return oMatrix;
	}

	public void identity()
	{
		e0 = 1;	e1 = 0;	e2 = 0;	e3 = 0;
		e4 = 0;	e5 = 1;	e6 = 0;	e7 = 0;
		e8 = 0;	e9 = 0;	e10 = 1;	e11 = 0;
		e12 = 0;	e13 = 0;	e14 = 0;	e15 = 1;
	}

	/**
	 * Makes this matrix a rotation about the X axis by p_fAngle degrees.
	 */
	public void rotationX(float p_fAngle)
	{
		// Degrees to radians: 0.017453292 is PI/180, so 90 becomes about 1.5708.
		float fRad = p_fAngle * 0.017453292f;
		float fCos = (float) Math.cos(fRad);
		float fSin = (float) Math.sin(fRad);

		// Resetting first clears any earlier translation or scale, so the result is a pure
		// rotation. For 90 degrees e6 becomes -1 and e9 becomes 1, which turns (0,1,0) into
		// (0,0,1).
		identity();
		e5 = fCos;	e6 = -fSin;
		e9 = fSin;	e10 = fCos;
	}

	/**
	 * Transforms the point in place: this times (x, y, z, 1), keeping x, y and z. The bottom row
	 * is not applied, so affine matrices work as expected.
	 */
	public void vectorMult(Vector3 p_oVector)
	{
		// The inputs are copied to locals first because x is overwritten before y and z are
		// computed from it.
		float x = p_oVector.x;
		float y = p_oVector.y;
		float z = p_oVector.z;
		p_oVector.x = e0 * x + e1 * y + e2 * z + e3;
		p_oVector.y = e4 * x + e5 * y + e6 * z + e7;
		p_oVector.z = e8 * x + e9 * y + e10 * z + e11;
	}

	public void transpose()
	{
		float t;
		// Each line swaps a pair mirrored across the diagonal, and e0, e5, e10 and e15 stay where
		// they are. The X translation in e3 moves to e12.
		t = e1;	e1 = e4;	e4 = t;
		t = e2;	e2 = e8;	e8 = t;
		t = e3;	e3 = e12;	e12 = t;
		t = e6;	e6 = e9;	e9 = t;
		t = e7;	e7 = e13;	e13 = t;
		t = e11;	e11 = e14;	e14 = t;
	}

	/**
	 * Inverts this matrix in place (cofactors over the determinant). A singular matrix is left
	 * unchanged.
	 */
	public void inverse()
	{
		// i0, i4, i8 and i12 are computed first because, paired with e0 to e3, they expand the
		// determinant along the first row. The remaining cofactors are computed only once the
		// matrix is known to be invertible.
		float i0 = e5 * e10 * e15 - e5 * e11 * e14 - e9 * e6 * e15 + e9 * e7 * e14 + e13 * e6 * e11 - e13 * e7 * e10;
		float i4 = -e4 * e10 * e15 + e4 * e11 * e14 + e8 * e6 * e15 - e8 * e7 * e14 - e12 * e6 * e11 + e12 * e7 * e10;
		float i8 = e4 * e9 * e15 - e4 * e11 * e13 - e8 * e5 * e15 + e8 * e7 * e13 + e12 * e5 * e11 - e12 * e7 * e9;
		float i12 = -e4 * e9 * e14 + e4 * e10 * e13 + e8 * e5 * e14 - e8 * e6 * e13 - e12 * e5 * e10 + e12 * e6 * e9;

		float fDet = e0 * i0 + e1 * i4 + e2 * i8 + e3 * i12;
		// Only an exact zero counts as singular here; a nearly singular matrix is still inverted
		// and can come out with very large values.
		if (fDet == 0.0f)
		{
			return;
		}

		float i1 = -e1 * e10 * e15 + e1 * e11 * e14 + e9 * e2 * e15 - e9 * e3 * e14 - e13 * e2 * e11 + e13 * e3 * e10;
		float i5 = e0 * e10 * e15 - e0 * e11 * e14 - e8 * e2 * e15 + e8 * e3 * e14 + e12 * e2 * e11 - e12 * e3 * e10;
		float i9 = -e0 * e9 * e15 + e0 * e11 * e13 + e8 * e1 * e15 - e8 * e3 * e13 - e12 * e1 * e11 + e12 * e3 * e9;
		float i13 = e0 * e9 * e14 - e0 * e10 * e13 - e8 * e1 * e14 + e8 * e2 * e13 + e12 * e1 * e10 - e12 * e2 * e9;
		float i2 = e1 * e6 * e15 - e1 * e7 * e14 - e5 * e2 * e15 + e5 * e3 * e14 + e13 * e2 * e7 - e13 * e3 * e6;
		float i6 = -e0 * e6 * e15 + e0 * e7 * e14 + e4 * e2 * e15 - e4 * e3 * e14 - e12 * e2 * e7 + e12 * e3 * e6;
		float i10 = e0 * e5 * e15 - e0 * e7 * e13 - e4 * e1 * e15 + e4 * e3 * e13 + e12 * e1 * e7 - e12 * e3 * e5;
		float i14 = -e0 * e5 * e14 + e0 * e6 * e13 + e4 * e1 * e14 - e4 * e2 * e13 - e12 * e1 * e6 + e12 * e2 * e5;
		float i3 = -e1 * e6 * e11 + e1 * e7 * e10 + e5 * e2 * e11 - e5 * e3 * e10 - e9 * e2 * e7 + e9 * e3 * e6;
		float i7 = e0 * e6 * e11 - e0 * e7 * e10 - e4 * e2 * e11 + e4 * e3 * e10 + e8 * e2 * e7 - e8 * e3 * e6;
		float i11 = -e0 * e5 * e11 + e0 * e7 * e9 + e4 * e1 * e11 - e4 * e3 * e9 - e8 * e1 * e7 + e8 * e3 * e5;
		float i15 = e0 * e5 * e10 - e0 * e6 * e9 - e4 * e1 * e10 + e4 * e2 * e9 + e8 * e1 * e6 - e8 * e2 * e5;

		// The i values form the adjugate, and scaling it by one over the determinant gives the
		// inverse. For the identity, the diagonal i values are 1, the rest are 0 and the
		// determinant is 1, so the matrix stays the identity.
		float fInvDet = 1.0f / fDet;
		e0 = i0 * fInvDet;	e1 = i1 * fInvDet;	e2 = i2 * fInvDet;	e3 = i3 * fInvDet;
		e4 = i4 * fInvDet;	e5 = i5 * fInvDet;	e6 = i6 * fInvDet;	e7 = i7 * fInvDet;
		e8 = i8 * fInvDet;	e9 = i9 * fInvDet;	e10 = i10 * fInvDet;	e11 = i11 * fInvDet;
		e12 = i12 * fInvDet;	e13 = i13 * fInvDet;	e14 = i14 * fInvDet;	e15 = i15 * fInvDet;
	}

	/**
	 * Writes the matrix into a 16-float array in OpenGL's column order (android.opengl.Matrix,
	 * glUniformMatrix4fv without transpose).
	 */
	public void FillArray(float[] p_aArray)
	{
		// OpenGL reads the sixteen floats column by column, so row r, column c goes to index
		// c*4+r. The X translation in e3 therefore lands at index 12, and the array needs at least
		// 16 slots.
		p_aArray[0] = e0;	p_aArray[4] = e1;	p_aArray[8] = e2;	p_aArray[12] = e3;
		p_aArray[1] = e4;	p_aArray[5] = e5;	p_aArray[9] = e6;	p_aArray[13] = e7;
		p_aArray[2] = e8;	p_aArray[6] = e9;	p_aArray[10] = e10;	p_aArray[14] = e11;
		p_aArray[3] = e12;	p_aArray[7] = e13;	p_aArray[11] = e14;	p_aArray[15] = e15;
	}
}

package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * Solver for systems of nonlinear algebraic equations based on the classical Newton method.
 */
public class ClassicNewtonSolver extends OdeSolver {

  /**
   * Constructor.
   * 
   * @param cf Callback interface.
   * @param lexi Size of the auxiliary vector passed to the callback.
   * @param ljaci dimension of the system
   */
  public ClassicNewtonSolver(ActiveObjectIntegrationManager cf, int lexi, int ljaci) {
    super(cf);
    
    // determine the dimension
    dimension = ljaci;
    
    // allocate some internal arrays
    if (ljaci > 0) {
      delta = new double[ljaci];
      fPrev = new double[ljaci];
      jacobian = new double[ljaci][ljaci];
      pivots = new int[ljaci];
      
      // The step budget grows with the system size, so with the default of 100 a 4-equation system
      // allows up to 400 Newton steps before iterate returns -2.
      nmax *= ljaci;
    }
    
    // allocate an auxiliary vector
    if (lexi > 0) {
      auxVector = new double[lexi];
    }
  }
  
  /**
   * Solves the system of equations.
   * 
   * @return IER, an integer describing the terminating conditions:<br>
   *                    0        Solution found <br>
   *                    1        Solution found to meet the conditions imposed by SOLOUT<br>
   *                   -1        Input is not consistent<br>
   *                   -2        NMAX too small (no. of steps exceeds NMAX)<br>
   *                   -5        Matrix of system of equations is numerically singular.<br>
   *                   -6        The convergence is too slow.<br>
   *                   -7        Requested tolerance is raised too high. <br>
   *                   -8        Unexpected error. <br>
   *                   22        Error in equations. <br> 
   *                   23        Error in formulas. <br>
   *                   25        Error in predicates.  <br>
   */
  protected final int solve(double currentTime, double[] currentState, double[] currentDerivative, int solMode, double relTolerance, double absTolerance) {
    // A non-positive dimension leaves the work arrays unallocated, so it is rejected as
    // inconsistent input before any iteration.
    if (dimension <= 0) {
      return -1;
    }
    
    this.currentTime = currentTime;
    try {
      // The iteration overwrites currentDerivative in place with each corrected estimate, so on a
      // nonzero result the caller's array holds the last estimate, not the original one.
      int ier = iterate(this.currentTime, currentState, currentDerivative, relTolerance, absTolerance);
      if (ier == 0) {
        // report the solution if requested
        ier = solMode == 1 ? manager.SOLOUT(this.currentTime, currentState, currentDerivative) : 0;
      }
      return ier;
    } catch (Exception ex) {
      System.out.println("Exception: " + ex);
      errorMessage = "EXCEPTION:  " + ex.toString();
      return -8;
    }
  }

  /** Newton iterations until convergence or failure. */
  private int iterate(double currentTime, double[] currentState, double[] currentDerivative, double relTolerance, double absTolerance) {
    double dth = 0.95;            // acceptable fraction of convergence error
    nfex = 0;
    njac = 0;
    nstep = 0;
    
    int notConverges = 0;
    double eucl = 1.0;            // norm of the previous correction
    int convergesTooSlow = 0;
    int iter = 0;                 // steps since the last Jacobian update
    int ier;
    
    // initialize the calculation of the Jacobian matrix
    if (jacobianReady == 0) {
      // compute Jacobian matrix
      ier = computeJacobian(currentTime, currentState, currentDerivative);
      if (ier != 0) {
        return ier;
      }
      
      jacobianReady = 1;
      njac++;
      nfex += dimension + 1;
    }
    
    do {
      // With the default period of 1 and iter starting at 0, the first pass takes the other branch
      // with the stored factors; a fresh Jacobian is built on every later step.
      if (iter == jacobianPeriod) {
        iter = 0;
        
        // recompute Jacobian
        ier = computeJacobian(currentTime, currentState, currentDerivative);
        if (ier != 0) {
          return ier;
        }

        njac++;
        nfex += dimension + 1;
        convergesTooSlow = 0;
        // computeJacobian leaves delta holding f at the last perturbed point; the right-hand side
        // is f at the current estimate, which it keeps in fPrev.
        System.arraycopy(fPrev, 0, delta, 0, dimension);
        luSolve(jacobian, dimension, pivots, delta, 0);
      } else {
        ier = manager.FEX(currentTime, currentState, currentDerivative, auxVector, delta);
        if (ier != 0) {
          return ier;
        }

        nfex++;
        
        // solve A d = f(x), A - Jacobian, using its LU-decomposition
        luSolve(jacobian, dimension, pivots, delta, 0);
      }

      iter++;
      nstep++;                  // advance step count

      // correct current estimate
      for (int i = 0; i < dimension; i++) {
        // Newton update x := x - J^-1 f(x); delta holds J^-1 f after luSolve.
        currentDerivative[i] = currentDerivative[i] - delta[i];
      }

      if (normMode == 1) {
        // Euclidean norm test
        double nf = euclideanNorm(dimension, delta);
        // Mixed tolerance: relative (relTolerance) and absolute (absTolerance),
        // e.g. 1e-6 * |x| + 1e-9.
        double crtc = relTolerance * euclideanNorm(dimension, currentDerivative) + absTolerance;
        
        // A tolerance below the rounding unit can never be met, so it is rejected instead of
        // iterating to the step limit.
        if (crtc < uround) {
          return -7;
        }
        
        // sufficient precision ?
        if (nf <= crtc) {
          return 0;
        }
        
        // convergence errors test
        double rate = nf / (eucl * eucl);
        eucl = nf;
        // eukl1 = rate * nf predicts the next correction size; values of 1 or more three times in
        // a row end the run as diverging.
        double eukl1 = rate * nf;

        if (eukl1 >= 1.0) {
          notConverges++;
        } else {
          notConverges = 0;
        }

        if (notConverges >= 3) {
          errorMessage = "No convergence";
          return -8;
        }

        // Predictions between 0.95 and 1 count as slow convergence; this counter is reset only
        // when the Jacobian is recomputed, so three such steps since then give -6.
        if (eukl1 >= dth && eukl1 < 1.0) {
          convergesTooSlow++;
        }

        if (convergesTooSlow >= 3) {
          return -6;
        }
      } else {
        // componentwise test
        boolean endCalc = true;
        double nf = relTolerance * euclideanNorm(dimension, currentDerivative);
        
        // The run stops only if both the relative part and the absolute tolerance lie below the
        // rounding unit.
        if (Math.max(nf, absTolerance) < uround) {
          return -7;
        }
        
        // check the condition about the argument
        for (int i = 0; i < dimension && endCalc; i++) {
          double dx = relTolerance * Math.abs(currentDerivative[i]);
          // Each component must satisfy |delta_i| <= relTolerance * |x_i| + absTolerance; the first
          // violation ends the check.
          if (Math.abs(delta[i]) > dx + absTolerance) {
            endCalc = false;
          }
        }

        if (endCalc) {
          // arguments are OK
          return 0;
        }
      }
    } while (nstep <= nmax);
    
    // reject convergence attempt
    return -2;
  }

  @Override
  public String getName() {
    return "Classic_Newton"; //$NON-NLS-1$
  }

  @Override
  public final String getMessage(int ier) {
    switch (ier) {
      case 0:
        return "COMPUTATION SUCCESSFUL"; //$NON-NLS-1$
      case 1:
        return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT"; //$NON-NLS-1$
      case -1:
        return "Input is not consistent"; //$NON-NLS-1$
      case -2:
        return "The number of calculated right-hand side function greater then NMAX = " + nmax; //$NON-NLS-1$
      case -6:
        return "The convergence is too slow"; //$NON-NLS-1$
      case -7:
        return "Requested tolerance is raised too high"; //$NON-NLS-1$
      case -8:
        return errorMessage;
      case 22:
        return "Error in equations"; //$NON-NLS-1$
      case 23:
        return "Error in formulas"; //$NON-NLS-1$
      case 25:
        return "Error in predicates"; //$NON-NLS-1$
      case -5:
        return "Matrix of solved linear system is numerically singular"; //$NON-NLS-1$
    }
    return "IER = " + ier + ":  Something wrong"; //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  // private members --------------------------------------------------------------------------------------------------------
  
  /** The maximal number of steps. */
  private int nmax = 100;

  /** The unit of round-off error. */
  private double uround = MachineConstants.eps;

  /** Explanatory message of the last failure, returned by getMessage(-8). */
  private String errorMessage = "";

  /** The dimension of the system. */
  private int dimension = 0;

  private int lexi;

  /** Auxiliary array. */
  private double[] auxVector = null;
  
  /** An internal counter of performed evaluations of function. */
  private int nfex = 0;
  
  /** An internal counter of performed evaluations of Jacobian. */
  private int njac = 0;
  
  /** An internal counter of internal steps. */
  private int nstep = 0;
  
  /** Nonzero once the Jacobian has been computed in the first step. */
  protected int jacobianReady = 0;

  /** Convergence criterion: 1 selects the Euclidean norm test, any other value the componentwise test. */
  protected int normMode = 1;
  
  /** The number of steps between Jacobian updates. */
  protected int jacobianPeriod = 1;
  
  /** The Newton correction: the function value solved against the Jacobian. */
  private double[] delta = null;
  
  /** An auxiliary array used to store the function value at the unperturbed point. */
  private double[] fPrev = null;
  
  /** The Jacobian matrix, overwritten by its LU factors. */
  private double[][] jacobian = null;
  
  /** A set of pivots used in LU-decomposition. */
  private int[] pivots = null;

  /** Computes the Jacobian matrix by finite differences and factorizes it. */
  private int computeJacobian(double currentTime, double[] currentState, double[] currentDerivative) {
    int ier = 0;
    
    double dx_i = 0;
    double x_i = 0;
    
    // compute Jacobian matrix
    ier = manager.FEX(currentTime, currentState, currentDerivative, auxVector, fPrev);
    if (ier != 0) {
      return ier;
    }
    
    for (int j = 0; j < dimension; j++) {
      x_i = currentDerivative[j];

      // compute the increment
      dx_i = Math.sqrt(uround * Math.max(1e-05, Math.abs(x_i)));
      currentDerivative[j] = x_i + dx_i;

      // compute the j-th column of Jacobi matrix
      ier = manager.FEX(currentTime, currentState, currentDerivative, auxVector, delta);
      if (ier != 0) {
        return ier;
      }
      
      for (int i = 0; i < dimension; i++) {
        jacobian[i][j] = (delta[i] - fPrev[i]) / dx_i;
      }

      // Restoring the component before the next column keeps each column a perturbation in one
      // variable only.
      currentDerivative[j] = x_i;
    }

    // find condition number of jacobian
    double cond = estimateConditionNumber(jacobian, dimension, dimension, pivots);

    // singular case
    if (cond + 1.0 == 1.0) {
      return -5;
    }
    
    return ier;
  }
  
  /** LU-decomposes the matrix in place and returns an estimate of its reciprocal condition number. */
  private double estimateConditionNumber(double[][] lu, int size, int n, int[] pivots) {
    // estimating condition number
    double[] v = new double[n];
    double cond;

    double norm1 = 0.0;
    // The 1-norm (largest column sum) must be taken before luDecompose overwrites the matrix with
    // its factors.
    for (int j = 0; j < n; j++) {
      double sum = 0.0;
      for (int i = 0; i < n; i++) {
        sum += Math.abs(lu[i][j]);
      }
      norm1 = Math.max(norm1, sum);
    }
    
    luDecompose(lu, n, pivots);

    // signed magnitude of the current right-hand side component
    double ymax = 1.0;

    // scale factor accumulated in the second pass
    double ald = 1.0;

    for (int i0 = 0; i0 < n; i0++) {
      v[i0] = 0.0;
    }

    for (int i = 0; i < n; i++) {
      if (v[i] != 0.0) {
        ymax = MathUtil.copySign(ymax, -v[i]);
      }
      // Rescaling keeps each component of the growing solution no larger than the diagonal, so
      // overflow is avoided; ymax is scaled with it.
      if (Math.abs(ymax - v[i]) > Math.abs(lu[i][i])) {
        double ghdub = Math.abs(lu[i][i]) / Math.abs(ymax - v[i]);
        for (int i1 = 0; i1 < n; i1++) {
          v[i1] *= ghdub;
        }
        ymax *= ghdub;
      }
      double ze1 = ymax - v[i];
      double ze2 = -ymax - v[i];
      double aze1 = Math.abs(ze1);
      double aze2 = Math.abs(ze2);

      if (lu[i][i] != 0.0) {
        ze1 /= lu[i][i];
        ze2 /= lu[i][i];
      } else {
        ze1 = 1.0;
        ze2 = 1.0;
      }

      // choose whichever gives the larger sum of components
      for (int i1 = i + 1; i1 < n; i1++) {
        aze2 += Math.abs(v[i1] + ze2 * lu[i][i1]);
        v[i1] += ze1 * lu[i][i1];
        aze1 += Math.abs(v[i1]);
      }

      // Of the two candidate right-hand-side signs, the one giving the larger total sum is kept,
      // making the estimate a lower bound close to the true growth.
      if (aze1 < aze2) {
        double ghdub = ze2 - ze1;
        ze1 = ze2;

        for (int i1 = i + 1; i1 < n; i1++) {
          v[i1] += ghdub * lu[i][i1];
        }
      }

      v[i] = ze1;
    }

    double ghdub2 = 0.0;

    for (int i0 = 0; i0 < n; i0++) {
      ghdub2 += Math.abs(v[i0]);
    }

    ghdub2 = 1.0 / ghdub2;

    for (int i0 = 0; i0 < n; i0++) {
      v[i0] *= ghdub2;
    }

    // solve with the transposed factors
    for (int j1 = n - 1; j1 >= 0; j1--) {
      if (j1 < n - 1) {
        double zk = 0.0;
        for (int i1 = j1 + 1; i1 < n; i1++) {
          zk += lu[i1][j1] * v[i1];
        }
        v[j1] += zk;
      }

      double aze1 = Math.abs(v[j1]);

      if (aze1 > 1.0) {
        double ghdub = 1.0 / aze1;

        for (int i1 = 0; i1 < n; i1++) {
          v[i1] *= ghdub;
        }
      }

      int j2 = pivots[j1];

      double t = v[j2];
      v[j2] = v[j1];
      v[j1] = t;
    }

    // recompute vnorm
    double vnorm = 0.0;

    for (int i0 = 0; i0 < n; i0++) {
      vnorm += Math.abs(v[i0]);
    }

    vnorm = 1.0 / vnorm;

    for (int i0 = 0; i0 < n; i0++) {
      v[i0] *= vnorm;
    }

    // forward solve with L, applying the pivots
    for (int i = 0; i < n; i++) {
      int m = pivots[i];
      double zt = v[m];
      v[m] = v[i];
      v[i] = zt;

      if (i < n - 1) {
        for (int i1 = i + 1; i1 < n; i1++) {
          v[i1] += zt * lu[i1][i];
        }
      }

      double aze1 = Math.abs(v[i]);

      if (aze1 > 1.0) {
        double ghdub = 1.0 / aze1;

        for (int i1 = 0; i1 < n; i1++) {
          v[i1] *= ghdub;
        }

        ald *= ghdub;
      }
    }

    // normalize v
    double rcond = 0.0;
    for (int i0 = 0; i0 < n; i0++) {
      rcond += Math.abs(v[i0]);
    }

    rcond = 1.0 / rcond;

    for (int i0 = 0; i0 < n; i0++) {
      v[i0] *= rcond;
    }

    rcond = ald * rcond;

    // back solve with U
    for (int j1 = n - 1; j1 >= 0; j1--) {
      if (Math.abs(v[j1]) > Math.abs(lu[j1][j1])) {
        double ghdub = Math.abs(lu[j1][j1]) / Math.abs(v[j1]);

        for (int i1 = 0; i1 < n; i1++) {
          v[i1] *= ghdub;
        }

        rcond = rcond * ghdub;
      }

      if (lu[j1][j1] != 0.0) {
        v[j1] /= lu[j1][j1];
      } else {
        v[j1] = 1.0;
      }

      double zxj = -v[j1];

      for (int i1 = 0; i1 < j1; i1++) {
        v[i1] += zxj * lu[i1][j1];
      }
    }

    double vnorm_ = 0.0;
    
    for (int i0 = 0; i0 < n; i0++) {
      vnorm_ += Math.abs(v[i0]);
    }

    vnorm_ = 1.0 / vnorm_;
    
    for (int i0 = 0; i0 < n; i0++) {
      v[i0] *= vnorm_;
    }
    
    rcond = rcond * vnorm_;
    
    if (norm1 != 0.0) {
      // A zero matrix gives a reciprocal estimate of 0, which the caller reads as singular.
      cond = rcond / norm1;
    } else {
      cond = 0.0;
    }
    
    return cond;
  }
  
  /**
   * Row-pivoted Gaussian elimination in place; multipliers are stored negated below the diagonal,
   * and the return value is -1 or the index of the last zero pivot.
   */
  private static int luDecompose(double[][] lu, int n, int[] pivots) {
    int j;
    int i;
    double r;
    int sing;

    sing = -1;

    /* factor a by gaussian elimination with pivoting */
    for (j = 0; j < n - 1; j++) {
      r = Math.abs(lu[j][j]);
      int k = 0;

      // k is searched as an offset from row j and turned into an absolute row index afterwards.
      for (i = 1; i < n - j; i++) {
        if (Math.abs(lu[i + j][j]) > r) {
          k = i;
          r = Math.abs(lu[i + j][j]);
        }
      }

      k += j;
      pivots[j] = k;

      if (lu[k][j] == 0.0) {
        /*
         * note the index of first one encountered on the diagonal
         */
        sing = j;
      } else {
        /* interchange rows if necessary */

        if (k != j) {
          r = lu[k][j];
          lu[k][j] = lu[j][j];
          lu[j][j] = r;
        }

        /* convert intermediate row of u to that of gauss transform */
        r = -1.0 / lu[j][j];

        for (i = 0; i < n - j - 1; i++) {
          lu[j + 1 + i][j] *= r;
        }

        /*
         * sequentially interchange to get descending rows of gauss transform and set the reduced matrix a = aprim
         */
        for (int col = j + 1; col < n; col++) {
          r = lu[k][col];

          if (k != j) {
            lu[k][col] = lu[j][col];
            lu[j][col] = r;
          }

          for (i = 0; i < n - j - 1; i++) {
            lu[j + 1 + i][col] += r * lu[j + 1 + i][j];
          }
        }
      }
    }

    // The last row has nothing left to swap, so its pivot always points to itself.
    pivots[n - 1] = n - 1;

    if (lu[n - 1][n - 1] == 0.0) {
      sing = n - 1;
    }

    return sing;
  }

  /**
   * Solves the linear system a * x = b in place. The matrix a must be decomposed into the LU factors prior to the call.
   * 
   * @param lu the array containing the factors l and u from the decomposition
   * @param dim the order of the matrix
   * @param pivots the pivot indices from the decomposition
   * @param rhs the right hand side, overwritten by the solution
   * @param dummy not used
   */
  private static void luSolve(double[][] lu, int dim, int[] pivots, double[] rhs, int dummy) {
    // The factors must come from luDecompose: the multipliers are stored negated, which is why
    // they are added here.
    int i, k;
    double t;

    if (dim <= 0) {
      return;
    }

    /* economically compute y onto b where l*y = b */
    for (k = 0; k < dim - 1; k++) {
      i = pivots[k];
      t = rhs[i];
      if (k != i) {
        rhs[i] = rhs[k];
        rhs[k] = t;
      }
      for (i = 0; i < dim - k - 1; i++) {
        rhs[k + 1 + i] += t * lu[k + 1 + i][k];
      }
    }
    /* backsolve on result back into b where u*x = y */
    for (k = dim - 1; k >= 0; k--) {
      // No check for a zero diagonal is made; callers rely on computeJacobian having returned -5
      // for a singular matrix.
      rhs[k] /= lu[k][k];
      t = -rhs[k];
      for (i = 0; i < k; i++) {
        rhs[i] += t * lu[i][k];
      }
    }
  }

  private static int indexOfMaxAbs(int n, double[] x) {
    int maxIndex = 0;
    double max = Math.abs(x[0]);

    for (int i = 1; i < n; i++) {
      if (Math.abs(x[i]) > max) {
        maxIndex = i;
        max = Math.abs(x[i]);
      }
    }

    return maxIndex;
  }

  /**
   * Get the norm of vector.
   * @param n Dimension.
   * @param v Vector.
   * @return Euclidean norm.
   */
  private static double euclideanNorm(int n, double[] v) {
    double en = 0.0;

    for (int i = 0; i < n; i++) {
      en = en + v[i] * v[i];
    }

    en = Math.sqrt(en);

    return en;
  }

}

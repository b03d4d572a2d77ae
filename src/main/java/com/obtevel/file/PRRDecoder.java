/*
 * Loads one situation's failure-surface results from an XML document in a working directory, then
 * derives its critical surface and F bounds. decode clears the situation's surfaces and lets a
 * TRDDecoder read construction points. It then walks the root's children, and tags RC-n, RQn and
 * SPI-n become circle, polyline and logarithmic-spiral surfaces built from their attributes. A
 * CRIDecoder then picks the critical surface, whose total F becomes fMin; a "tmp" directory also
 * gets isovalue and F bounds, and the situation compiles its surfaces for isovalues. getPercentage
 * blends stage milestones with TRD and compilation progress, stop raises flags that make decode
 * return early with partial results, and exceptions leave as DecoderException.
 */
package com.obtevel.file;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Situation;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.result.ReinforcementStress;
import com.obtevel.business.result.Slice;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.task.Task;
import com.tscommon.AtomicDouble;
import com.tscommon.Tools;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PRRDecoder
{
	private final Situation situation;
	private final String workingDirectoryPath;
	/**
	 * Checked between steps of decode, which returns at once when it is set and keeps whatever
	 * surfaces it has already added.
	 */
	private boolean stopped;
	/**
	 * Stage milestone of decode (1, 10, 40, 50, then 100), which getPercentage blends with TRD and
	 * compilation progress.
	 */
	private double percentage;
	private final TRDDecoder trdDecoder;
	/**
	 * Total F of the critical surface; it stays 0.0 until decode passes the CRI step.
	 */
	private double fMin;
	/**
	 * Null until decode reaches the CRI step, so getCRIDecoder returns null before that, or after
	 * an early stop or failure.
	 */
	private CRIDecoder criDecoder;

    /**
     * Progress value handed to compileFailureSurfacesForIsovalue; getPercentage adds half of it.
     */
    private final AtomicDouble atomicDoubleForCompilation;
    /**
     * Flag handed to compileFailureSurfacesForIsovalue and raised by stop, so the compilation also
     * receives the stop.
     */
    private final AtomicBoolean atomicBooleanForCompilation;


    public PRRDecoder(String workingDirectoryPath, Situation situation)
	{
		this.workingDirectoryPath = workingDirectoryPath;
		this.situation = situation;
		stopped = false;
		percentage = 0.0;
		trdDecoder = new TRDDecoder(workingDirectoryPath, situation);
		fMin = 0.0;
		criDecoder = null;
        atomicDoubleForCompilation = new AtomicDouble();
        atomicBooleanForCompilation = new AtomicBoolean();
	}


	/** Process overall completion percent for this process. */
	public double getPercentage()
	{
		// While TRD decoding is under way, its 0 to 100 progress is mapped onto 10 to 40, so 50
		// reports 25.
		if (trdDecoder.getPercentage() > 0.0 && trdDecoder.getPercentage() < 100.0) {
			return 10.0 + 0.3 * trdDecoder.getPercentage();
		}

        // Otherwise the stage value plus half the compilation progress, capped at 100: stage 50
        // with compilation at 60 reports 80.
        return Math.min(100.0, percentage + 0.5*atomicDoubleForCompilation.doubleValue());
    }


	public void stop()
	{
		// Three flags are raised so that decode, the TRD decoder and the compilation each see the
		// stop.
		stopped = true;
        atomicBooleanForCompilation.set(true);
		if (trdDecoder != null) {
			trdDecoder.stop();
		}
	}

	// ----------------------- LOADING A SITUATION -------------------

	/** Loads the failure surfaces of the situation from its .rrp (or else .prr) XML document
	 * stored in the working directory. */
	public void decode(Task.MessageAppender messageAppender) throws DecoderException
	{
		// Clearing first means a stop or failure leaves only the surfaces added by this call.
		situation.removeFailureSurfaces();
		percentage = 1.0;
		if (stopped) {
			return;
		}

		try {
			// The .rrp file (or else the .prr file) is loaded and parsed:
			File rrpOrPrrFile = new File(workingDirectoryPath + File.separator + "STU-" + situation.getSerial() + ".rrp");
			// Results are looked for as STU-<serial>.rrp, then STU-<serial>.prr; if neither
			// exists, build fails and the catch turns the error into a DecoderException.
			if (!rrpOrPrrFile.exists()) {
				rrpOrPrrFile = new File(workingDirectoryPath + File.separator + "STU-" + situation.getSerial() + ".prr");
			}
			final Element element = new SAXBuilder().build(rrpOrPrrFile).getRootElement();

			percentage = 10.0;
			if (stopped) {
				return;
			}

			final List<Element> elements = element.getChildren();

			// TRD decoding runs before the loop because each surface takes its construction points
			// from trdDecoder by zero-based surface index.
			trdDecoder.decode(elements.size());

			percentage = 40.0;
			if (stopped) {
				return;
			}

			// Regular expressions to parse the tags:
			Pattern pRC, pRQ, pSPI;
			// matches() requires the whole tag to fit, so RC-12 matches with group 12 while RC-12A
			// does not; children matching none of the three patterns are skipped.
			pRC = Pattern.compile("RC-(\\d+)");
			if (stopped) {
				return;
			}
			pRQ = Pattern.compile("RQ(\\d+)");
			if (stopped) {
				return;
			}
			pSPI = Pattern.compile("SPI-(\\d+)");
			if (stopped) {
				return;
			}

			Matcher matcher = null;
			String currentElement;
			int surfaceIndex, meth, nspeq;
			double x0, y0, r, xInt1, yInt1, xInt2, yInt2, mmot, fSol, fSurch, fTotal, lambda, mu, xpr, ypr, angCentre;
			int numSurf, nbPointSurf;
			Element se;
			boolean interval;
			for (Iterator<Element> it = elements.iterator(); it.hasNext(); ) {
				se = (Element) it.next();
				currentElement = se.getName();
				matcher = pRC.matcher(currentElement);
				if (stopped) {
					return;
				}
				// A circle element must carry an INT attribute, since its value is trimmed before
				// Boolean.valueOf; "true" in any letter case gives true, anything else false, and
				// a missing INT ends decoding with a DecoderException.
				if (matcher.matches()) {
					// CIRCULAR FAILURE SURFACE.
					if (stopped) {
						return;
					}

					// The tag number is one-based: RC-12 gives surfaceIndex 11 for the
					// construction points, and the circle is created with number 12.
					surfaceIndex = GraphicalPanel.smartParseInteger(matcher.group(1)) - 1;
					if (surfaceIndex == 0) {
						surfaceIndex = 0;
					}

					// Circle center:
					x0 = GraphicalPanel.smartParseDouble(se.getAttributeValue("X0"));
					// Each numeric attribute whose parse yields NaN falls back to 0.0, so a bad
					// value does not end the load.
					if (Double.isNaN(x0)) {
						x0 = 0.0;
					}
					y0 = GraphicalPanel.smartParseDouble(se.getAttributeValue("Y0"));
					if (Double.isNaN(y0)) {
						y0 = 0.0;
					}

					// Circle radius:
					r = GraphicalPanel.smartParseDouble(se.getAttributeValue("R"));
					if (Double.isNaN(r)) {
						r = 0.0;
					}

					// Original Entry x-coordinate::
					xInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT1"));
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}
					// Original Entry y-coordinate:
					yInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT1"));
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}
					// Actual Entry x-coordinate:
					xInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT2"));
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}
					// Actual Entry y-coordinate:
					yInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT2"));
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}
					// MMOT:
					mmot = GraphicalPanel.smartParseDouble(se.getAttributeValue("MMOT"));
					if (Double.isNaN(mmot)) {
						mmot = 0.0;
					}

					// Surface F due to soil:
					fSol = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SOL"));
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}
					// Surface F due to surcharge only:
					fSurch = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SURCH"));
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}
					// Total Surface F:
					fTotal = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-TOTAL"));
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}
					// METH:
					meth = GraphicalPanel.smartParseInteger(se.getAttributeValue("METH"));
					if (meth == 0) {
						meth = 0;
					}

					// INT:
					interval = Boolean.valueOf(se.getAttributeValue("INT").trim()).booleanValue();

					// LAMBDA:
					lambda = GraphicalPanel.smartParseDouble(se.getAttributeValue("LAMBDA"));
					if (Double.isNaN(lambda)) {
						lambda = 0.0;
					}
					// MU:
					mu = GraphicalPanel.smartParseDouble(se.getAttributeValue("MU"));
					if (Double.isNaN(mu)) {
						mu = 0.0;
					}
					// NSPEQ:
					nspeq = GraphicalPanel.smartParseInteger(se.getAttributeValue("NSPEQ"));
					if (nspeq == 0) {
						nspeq = 0;
					}

					// We can create and add the surface.
					if (stopped) {
						return;
					}
					FailureCircle failureCircle;
					// The METH code is looked up in CalculationMethod through
					// Tools.findEnumValueWithCode with BISHOP passed as default; reinforcement
					// stresses and slices start empty.
					failureCircle = new FailureCircle(situation, surfaceIndex + 1, new ImmutablePoint2D(xInt1, yInt1), new ImmutablePoint2D(xInt2, yInt2),
											  fSol, fSurch, fTotal, (CalculationMethod) Tools.findEnumValueWithCode(
													  CalculationMethod.class, meth, CalculationMethod.BISHOP),
											  new ReinforcementStress[0], trdDecoder.getConstructionPointsPerSurface(surfaceIndex),
                            lambda, mu, nspeq, new Slice[0],
											  new ImmutablePoint2D(x0, y0), r, mmot, interval);
					if (stopped) {
						return;
					}

					situation.addFailureSurface(failureCircle);

					if (stopped) {
						return;
					}
				} else if ((matcher = pRQ.matcher(currentElement)).matches()) {
					// POLYLINE FAILURE SURFACE.
					if (stopped) {
						return;
					}

					// NUMSURF:
					numSurf = GraphicalPanel.smartParseInteger(se.getAttributeValue("NUMSURF"));
					if (numSurf == 0) {
						numSurf = 0;
					}
					// Polylines take their number from the NUMSURF attribute rather than the tag:
					// NUMSURF 4 gives construction-point index 3 and surface number 4.
					surfaceIndex = numSurf - 1;
					// NBPOINTSURF:
					nbPointSurf = GraphicalPanel.smartParseInteger(se.getAttributeValue("NBPOINTSURF"));
					if (nbPointSurf == 0) {
						nbPointSurf = 0;
					}
					// Original Entry x-coordinate::
					xInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT1"));
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}
					// Original Entry y-coordinate:
					yInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT1"));
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}
					// Actual Entry x-coordinate:
					xInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT2"));
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}
					// Actual Entry y-coordinate:
					yInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT2"));
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}
					// Surface F due to soil:
					fSol = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SOL"));
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}
					// Surface F due to surcharge only:
					fSurch = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SURCH"));
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}
					// Total Surface F:
					fTotal = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-TOTAL"));
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}
					// METH:
					meth = GraphicalPanel.smartParseInteger(se.getAttributeValue("METH"));
					if (meth == 0) {
						meth = 0;
					}
					// LAMBDA:
					lambda = GraphicalPanel.smartParseDouble(se.getAttributeValue("LAMBDA"));
					if (Double.isNaN(lambda)) {
						lambda = 0.0;
					}
					// MU:
					mu = GraphicalPanel.smartParseDouble(se.getAttributeValue("MU"));
					if (Double.isNaN(mu)) {
						mu = 0.0;
					}
					// NSPEQ:
					nspeq = GraphicalPanel.smartParseInteger(se.getAttributeValue("NSPEQ"));
					if (nspeq == 0) {
						nspeq = 0;
					}
					// We can create and add the surface.
					if (stopped) {
						return;
					}
					// Unlike the circle, the polyline gets no center, radius, moment or INT flag;
					// it gets the NBPOINTSURF count instead.
					FailurePolyline failurePolyline = new FailurePolyline(situation, numSurf, new ImmutablePoint2D(xInt1, yInt1),
																  new ImmutablePoint2D(xInt2, yInt2), fSol, fSurch, fTotal,
																  (CalculationMethod) Tools.findEnumValueWithCode(
																		  CalculationMethod.class, meth, CalculationMethod.BISHOP),
																  new ReinforcementStress[0],
																  trdDecoder.getConstructionPointsPerSurface(surfaceIndex),
                            lambda, mu, nspeq, new Slice[0],
																  nbPointSurf);

					if (stopped) {
						return;
					}
					situation.addFailureSurface(failurePolyline);

					if (stopped) {
						return;
					}
				} else if ((matcher = pSPI.matcher(currentElement)).matches()) {
					// LOGARITHMIC SPIRAL FAILURE SURFACE
					if (stopped) {
						return;
					}

					// As for circles, SPI-3 gives index 2 and surface number 3.
					surfaceIndex = GraphicalPanel.smartParseInteger(matcher.group(1)) - 1;
					if (surfaceIndex == 0) {
						surfaceIndex = 0;
					}

					// Original Entry x-coordinate::
					xInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT1"));
					if (Double.isNaN(xInt1)) {
						xInt1 = 0.0;
					}

					// Original Entry y-coordinate:
					yInt1 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT1"));
					if (Double.isNaN(yInt1)) {
						yInt1 = 0.0;
					}

					// Actual Entry x-coordinate:
					xInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("XINT2"));
					if (Double.isNaN(xInt2)) {
						xInt2 = 0.0;
					}

					// Actual Entry y-coordinate:
					yInt2 = GraphicalPanel.smartParseDouble(se.getAttributeValue("YINT2"));
					if (Double.isNaN(yInt2)) {
						yInt2 = 0.0;
					}

					// Spiral center x-coordinate:
					xpr = GraphicalPanel.smartParseDouble(se.getAttributeValue("XPR"));
					if (Double.isNaN(xpr)) {
						xpr = 0.0;
					}

					// Spiral center y-coordinate:
					ypr = GraphicalPanel.smartParseDouble(se.getAttributeValue("YPR"));
					if (Double.isNaN(ypr)) {
						ypr = 0.0;
					}

					// MMOT:
					mmot = GraphicalPanel.smartParseDouble(se.getAttributeValue("MMOT"));
					if (Double.isNaN(mmot)) {
						mmot = 0.0;
					}

					// Surface F due to soil:
					fSol = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SOL"));
					if (Double.isNaN(fSol)) {
						fSol = 0.0;
					}

					// Surface F due to surcharge only:
					fSurch = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-SURCH"));
					if (Double.isNaN(fSurch)) {
						fSurch = 0.0;
					}

					// Total Surface F:
					fTotal = GraphicalPanel.smartParseDouble(se.getAttributeValue("F-TOTAL"));
					if (Double.isNaN(fTotal)) {
						fTotal = 0.0;
					}

					// METH:
					meth = GraphicalPanel.smartParseInteger(se.getAttributeValue("METH"));
					if (meth == 0) {
						meth = 0;
					}

					// ANGCENTRE:
					angCentre = GraphicalPanel.smartParseDouble(se.getAttributeValue("ANGCENTRE"));
					if (Double.isNaN(angCentre)) {
						angCentre = 0.0;
					}


					// We can create and add the surface.
					if (stopped) {
						return;
					}
					// The spiral takes its center from XPR and YPR plus the ANGCENTRE angle, and
					// gets no lambda, mu, nspeq or slices.
					final LogarithmicFailureSpiral logarithmicFailureSpiral = new LogarithmicFailureSpiral(situation, surfaceIndex + 1,
																								   new ImmutablePoint2D(xInt1, yInt1),
																								   new ImmutablePoint2D(xInt2, yInt2),
																								   fSol, fSurch, fTotal,
																								   (CalculationMethod) Tools.
																								   findEnumValueWithCode(
				CalculationMethod.class, meth, CalculationMethod.BISHOP), new ReinforcementStress[0],
                            trdDecoder.getConstructionPointsPerSurface(surfaceIndex), new ImmutablePoint2D(xpr, ypr), mmot, angCentre);
					if (stopped) {
						return;
					}
					situation.addFailureSurface(logarithmicFailureSpiral);

					if (stopped) {
						return;
					}
				}
			}
			percentage = 50.0;

			//  Here construction points per surface are complete (from TRD file).

			if (stopped) {
				return;
			}


			// Once loaded:
			criDecoder = new CRIDecoder(workingDirectoryPath, situation);

			if (stopped) {
				return;
			}

			// We take the critical surface:
			if (criDecoder.getCriticalSurfaceIndex() > 0) {
				// The CRI index is one-based, so 3 selects getFailureSurface(2); 0 or less selects
				// NULL_FAILURE_SURFACE.
				situation.setCriticalFailureSurface(situation.getFailureSurface(criDecoder.getCriticalSurfaceIndex() - 1));
			} else {
				situation.setCriticalFailureSurface(FailureSurface.NULL_FAILURE_SURFACE);
			}

			// fMin is read from the surface chosen just above, so this step must follow the
			// critical-surface choice.
			fMin = situation.getCriticalFailureSurface().getTotalF();
			// Only a working directory named exactly "tmp" sets the isovalue and F bounds here;
			// other directories skip this step.
			if (workingDirectoryPath.equals("tmp")) {
				situation.setIsovalueFMin(fMin);

				// Getting FMax (the max of the centers' minimal F):
				final Iterator<Situation.Center> cit = Arrays.asList(situation.getFMinForCenters().getCenters()).iterator();
				Situation.Center center;
				// -1 is the starting maximum, so with no centers fMax stays -1.
				double fMax = -1;
				for (; cit.hasNext(); ) {
					center = cit.next();
					if (center.getFMin() > fMax) {
						fMax = center.getFMin();
					}
				}
				// With force-a-fifth on, fMin 1.2 and fMax 3.2 give an isovalue maximum of 1.2 +
				// 2.0 / 5 = 1.6.
				if (Config.getConfig().isForceAFifth()) {
					// Setting the isovalue fmax to a fifth of the range above fmin:
					situation.setIsovalueFMax(fMin + (fMax - fMin) / 5.0);
				} else {
					situation.setIsovalueFMax(fMax);
				}

				situation.setInferiorBoundFValue(fMin);
				// fMax is reused for the largest total F over all surfaces, which becomes the
				// superior bound; with no surfaces it stays -1.
				fMax = -1;
				for (Iterator<FailureSurface> fit = Arrays.asList(situation.getFailureSurfaces()).iterator(); fit.hasNext(); ) {
					final FailureSurface failureSurface = fit.next();
					if (failureSurface.getTotalF() > fMax) {
						fMax = failureSurface.getTotalF();
					}
				}
				situation.setSuperiorBoundFValue(fMax);
			}
			// Compilation runs for every directory and receives the shared progress value and stop
			// flag; percentage reaches 100 only after it returns.
			situation.compileFailureSurfacesForIsovalue(atomicDoubleForCompilation, messageAppender, atomicBooleanForCompilation);
			percentage = 100.0;
			if (stopped) {
				return;
			}
		} catch (final Exception e) {
			// A DecoderException raised inside the try is rethrown unchanged, and any other
			// exception is wrapped once.
			if (e instanceof DecoderException) {
				throw (DecoderException) e;
			} else {
				throw new DecoderException(e);
			}
		}
	}

	/**
	 * Stays 0.0 until decode has read the critical surface.
	 */
	public double getFMin()
	{
		return fMin;
	}

	public CRIDecoder getCRIDecoder()
	{
		return criDecoder;
	}
}

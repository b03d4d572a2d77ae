/*
 * Models a situation: a name plus an ordered list of soil layer conditions, with the enumerations
 * used to configure it. Each condition is an inner instance tied to its enclosing Situation, so
 * its name and check messages depend on where it sits in that situation's list. Condition setters
 * flag the current project as modified only when a value actually changes. XML export stores a
 * condition's soil layer as a position in the project's soil layer list. The importer turns that
 * position back into a layer, so the packager must hold both the "project" and the "situation"
 * references before a condition is read.
 */
package com.obtevel.business;
import com.obtevel.gui.print.Printable;
import com.tscommon.CodeableEnum;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import java.util.LinkedHashSet;
import java.util.Set;

public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType>
{
  private String name;
  /**
   * Order matters: a condition's position here appears in its name and in its check message.
   */
  private final SmartList<SoilLayerCondition> soilLayerConditions;

  /**
   * Non-static, so it can reach the enclosing situation's list and name; instances must be created
   * through a Situation, as the importer does with the qualified new.
   */
  public class SoilLayerCondition implements Checkable, XMLExportable2<SoilLayerCondition, SoilLayerConditionImporter>
	{
		private SoilLayer soilLayer;
		private SoilLayerConditionType soilLayerConditionType;

		/**
		 * Starts with no layer, so isValid is false and a check point is reported until
		 * setSoilLayer is called.
		 */
		public SoilLayerCondition()
		{
			soilLayer = null;
			soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
		}

		/**
		 * A null soil layer is accepted here, but a null type is rejected, so the type is never
		 * null once constructed.
		 */
		public SoilLayerCondition(SoilLayer soilLayer, SoilLayerConditionType soilLayerConditionType)
		{
			this.soilLayer = soilLayer;
			
			if (soilLayerConditionType == null)
				throw new IllegalArgumentException("Soil layer condition type must be not null");
			
			this.soilLayerConditionType = soilLayerConditionType;
		}

		public SoilLayer getSoilLayer()
		{
			return soilLayer;
		}

		public void setSoilLayer(SoilLayer soilLayer)
		{
			// Compares references, so assigning the layer already held does not mark the project
			// as modified.
			if (this.soilLayer != soilLayer)
				Project.getProject().setAsModified(this);
				
			this.soilLayer = soilLayer;
		}

		public SoilLayerConditionType getSoilLayerConditionType()
		{
			return soilLayerConditionType;
		}

		public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType)
		{
			if (soilLayerConditionType == null)
				throw new IllegalArgumentException("Soil layer condition type must be not null");
			
			if (this.soilLayerConditionType != soilLayerConditionType)
				Project.getProject().setAsModified(this);
				
			this.soilLayerConditionType = soilLayerConditionType;
		}
		
    public String getName()
		{
			// The position used here is zero-based, while the check message below shows it
			// one-based.
			return Resource.getLabel("condition") + " " + soilLayerConditions.indexOf(this) + " " + Resource.getLabel("de") + " " + Situation.this.getName();
		}

		public boolean isValid()
		{
			return soilLayer != null;
		}
    
    public Set<CheckPoint> getCheckPointsToCheck()
    {
      Set<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
			
			// Searches by identity rather than through equals, because equals is always false
			// while the layer is null, which is exactly this case.
			if (soilLayer == null)
			{
				int index = -1;
				for (int i=0;i<soilLayerConditions.size();i++)
				{
					if (soilLayerConditions.get(i) == this)
						index = i;
				}

				// Example: the third condition in the list gives index 2 and the message shows 3;
				// a condition not found in the list shows "?". The first argument is passed
				// through as the literal "%s".
				checkPoints.add(new CheckPoint(Situation.this, CheckPointGravity.ERROR, Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur", new String[] { "%s", (index == -1 ? "?" : (index + 1) + "") })));
			}				
      
      return checkPoints;
    }

    public SmartElement getXMLForm(String elementName)
    {
      SmartElement smartElement = new SmartElement(elementName);
			// Stores the layer as its position in the project's soil layer list. The importer
			// reads any negative value as no layer.
			smartElement.setAttribute2("soilLayer", Integer.valueOf(Tools.indexOf(Project.getProject().getSoilLayers(), soilLayer)));
			smartElement.setAttribute2("soilLayerConditionType", soilLayerConditionType);
      return smartElement;
    }
		
		private Situation getSituation()
		{
			return Situation.this;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if (!(object instanceof SoilLayerCondition))
				return false;
			
			SoilLayerCondition soilLayerCondition = (SoilLayerCondition)object;
			if (getSituation() != soilLayerCondition.getSituation())
				return false;

			if (soilLayerConditionType != soilLayerCondition.soilLayerConditionType)
				return false;
			
			// Two conditions are equal only if they share the enclosing situation and the type,
			// and both refer to the same layer object; if either layer is null, the result is
			// false.
			return soilLayer != null && soilLayerCondition.soilLayer != null ? soilLayer == soilLayerCondition.soilLayer : false;
		}
	}
  
  public static class SoilLayerConditionImporter implements XMLImporter2<SoilLayerCondition>
  {
    public SoilLayerCondition readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception 
    {
      Project project = (Project)referencesPackager.getReference("project");
      // The condition is created as an inner instance of the "situation" reference, so that
      // reference must resolve to a Situation.
      SoilLayerCondition soilLayerCondition = ((Situation)referencesPackager.getReference("situation")).new SoilLayerCondition();
			
			// The attribute is cast to Integer and unboxed into an int.
			int soilLayerRef = (Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "soilLayer");
			// A negative position leaves the layer null, matching what export writes when there is
			// no layer.
			if (soilLayerRef > -1)
        soilLayerCondition.soilLayer = project.getSoilLayer(soilLayerRef);
			// Replaces the IMPOSED_PASSAGE default set by the no-argument constructor.
			soilLayerCondition.soilLayerConditionType = (SoilLayerConditionType)smartElement.getAttributeValue2(SoilLayerConditionType.class, "soilLayerConditionType");
      
      return soilLayerCondition;
    }
  }
	
	public enum SoilLayerConditionType implements XMLEnumExportable<SoilLayerConditionType>
	{
		IMPOSED_PASSAGE
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("imposed_passage");
			}
		},
		REFUSED_PASSAGE
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("refused_passage");
			}
		}
	}
  
  public enum SoilLayerConditionRelation implements XMLEnumExportable<SoilLayerConditionRelation>
  {
    AND
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("et");
      }
    },
    OR
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("ou");
      }
    }
  }
  
  /**
   * The constant order does not follow the codes: getCode gives 1, 3 and 2 in declaration order.
   */
  public enum CircularSearchType implements XMLEnumExportable<CircularSearchType>, CodeableEnum
  {
    IMPOSED_PASSAGE_POINT
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("point_passage_impose");
      }

      public int getCode() { return 1; }
    },
    CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("cercles_tangents_couche");
      }

      public int getCode() { return 3; }
    },
    FIRST_CIRCLE_INTERCEPTING_THE_SLOPE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("premier_cercle_talus");
      }

      public int getCode() { return 2; }
    };
		
		/**
		 * Maps a PRJ code to the constant whose getCode returns that code. Any other code, such as
		 * 0 or 4, falls back to IMPOSED_PASSAGE_POINT.
		 */
		public static CircularSearchType getCircularSearchTypeFromPRJ(int prjCode)
		{
			switch (prjCode)
			{
				case 1: 
					return IMPOSED_PASSAGE_POINT;
				case 2: 
					return FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
				case 3: 
					return CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER;
				default:
					return IMPOSED_PASSAGE_POINT;
			}
		}
  }
  
  public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType>
  {
    AUTOMATIC_CIRCULAR_SURFACE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("automatic_circular_surface");
      }
    },
		MANUAL_CIRCULAR_SURFACE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("manual_circular_surface");
      }
    },
    POLYGONAL_SURFACE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("polygonal_surface");
      }
    },
    GENETIC_POLYGONAL_SURFACE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("genetic_polygonal_surface");
      }
    }
  }
  
  public enum ConcavityDirection implements XMLEnumExportable<ConcavityDirection>
  {
    CONCAVITY_UPWARD
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("concavite_haut");
      }
    },
    CONCAVITY_DOWNWARD
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("concavite_bas");
      }
    }
  }
  
  /**
   * For each stepped scan, the cycle count equals 180 divided by the step plus one; for example,
   * 180 / 7.5 + 1 = 25 and 180 / 2.5 + 1 = 73. SINGLE_SPIRAL runs one cycle.
   */
  public enum ScanType implements XMLEnumExportable<ScanType>
  {
    BY_STEPS_OF_10_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 19;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_10");
      }
    },
    BY_STEPS_OF_7_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 25;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_7_5");
      }
    },
    BY_STEPS_OF_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 37;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_5");
      }
    },
    BY_STEPS_OF_2_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 73;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_2_5");
      }
    },
    SINGLE_SPIRAL
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 1;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("spiral_unique");
      }
    };
    
    /**
     * Each constant must override this, so a new scan type has to supply its own count.
     */
    public abstract int getCalculationCyclesCount();
  }
  
  /**
   * Used as the type argument of Printable, selecting which part of the situation is printed.
   */
  public enum SituationPrintType
  {
    DATA,
    RESULTS_BY_FAILURE_SURFACE,
    RESULTS_BY_REINFORCEMENTS,
    RESULTS_BY_SLICE
  }
}

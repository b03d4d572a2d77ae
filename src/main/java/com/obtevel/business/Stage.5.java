/*
 * Models one calculation stage of the project. It records which project polygons, loads and
 * reinforcements are enabled, which soil layer each polygon gets, and the stage's groundwater,
 * mesh, Ru, subdivision and envelope settings, plus its alterations, comments and situations.
 * getXMLForm writes all of this into one element. References to project-wide objects are stored as
 * their positions in the lists of the Project returned by Project.getProject(), so those lists
 * must keep their order for the positions to stay meaningful. getPrintItem turns the same state
 * into a sequence of text, title and table blocks, tracking a running height against the limit
 * 945, and hands them to Page for layout.
 */
package com.obtevel.business;

import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.block.Block;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.block.TextBlock;
import com.obtevel.gui.print.block.TitleBlock;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.DataPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.tablemodel.ExternalGroundwaterTableModel;
import com.obtevel.gui.tablemodel.GroundwaterBottomTableModel;
import com.obtevel.gui.tablemodel.GroundwaterTableModel;
import com.obtevel.gui.tablemodel.RuTableModel;
import com.obtevel.gui.tablemodel.SegmentOfStageTableModel;
import com.obtevel.gui.tablemodel.SlopeEnvelopeTableModel;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import java.util.HashMap;
import java.util.Map;

/**
 * Is commentable, exportable to XML through StageImporter, and printable for the variants listed
 * in StagePrintType.
 */
public class Stage implements Commentable, XMLExportable2<Stage,Stage.StageImporter>, Printable<Stage.StagePrintType>
{
    /***************************************** VARIABLES ********************************************/
    
    public abstract class Alterer<A extends Alterer<A,B>,B extends Alterable> implements Checkable, XMLExportablePrototype2
    {
        /**
         * Object whose change this alterer describes; it is set once in the constructor and never
         * replaced.
         */
        private final B alterable;
            
        /**
         * Private, so only classes declared inside Stage can extend Alterer. As a non-static inner
         * class, every instance is bound to the Stage that created it, and getName reads that
         * stage through Stage.this.
         */
        private Alterer(B alterable)
        {
            this.alterable = alterable;
        }
            
        public B getAlterable() {return alterable;}
        
        /**
         * Takes the stage the copy will belong to, because an inner-class instance is bound to its
         * enclosing Stage at creation and cannot be moved to another one afterwards.
         */
        protected abstract A cloneAlterer(Stage clonedStage);
        
        @Override
        public String getName()
        {
            // Joins four parts with single spaces: a label, the altered object's name, a second
            // label, then the owning stage's name. For example, an alterable named Layer 2 in a
            // stage named Stage 1 yields the first label, Layer 2, the second label, Stage 1.
            return Resource.getLabel("alteration_de") + " " +alterable.getName() + " " + Resource.getLabel("dans") + " " + Stage.this.getName();
        }
    }
    
    public enum StagePrintType
    {
        /**
         * Only print variant; getPrintItem never reads its argument, so every call produces the
         * same layout.
         */
        DATA;
    }
    
/**
 * Not final, unlike serial, so the stage can be renamed; getXMLForm writes it as the name
 * attribute.
 */
private String name;
    
    /**
     * Fixed at construction and written as the serial attribute beside the name.
     */
    private final int serial;
    
    /**Situations*/
    private final SmartList<Situation> situations;
    
    /**conditions hydrauliques*/
    private HydraulicConditionType hydraulicConditionType;

    /**---NAPPE---*/
    /**Points nappe*/
    private final SmartList<GroundwaterPoint> groundwaterPoints;
    
    /**nappe en fond defini*/
    private boolean groundwaterBottomDefined;
    /**points de  definition de la nappe en fond*/
    private final SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;
    
    /**points nappe exterieure*/
    private boolean externalGroundwaterManuallyDefined;
    /**
     * Written to XML whatever the manual flag says, but getPrintItem shows these points only when
     * externalGroundwaterManuallyDefined is true.
     */
    private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
    
    /**---RESEAU---*/
    
    /**points du reseau*/
    private final SmartList<MeshPoint> meshPoints;
    
    /**triangles du reseau*/
    private final SmartList<MeshTriangle> meshTriangles;
    
    /**---Ru---*/
    
    /**Ru par couche*/
    private boolean ruValueByLayer;
    
    /**couches de sol associees aux valeurs de Ru lorsque l'utilisation ru est par couche*/
    private final HashMap<SoilLayer,java.lang.Double> ruValues;
    
    /**---PARAMETRES DE CALCUL---*/
    
    /**nombre de subdivisions à appliquer pour le calcul*/
    private int calculationSubdivisionsCount;
    
    /**definition manuelle de l'enveloppe*/
    private boolean envelopeManuallyDefined;
    
    /**segments d'enveloppe*/
    private Segment[] envelopeSegments;
    
    /**---ETAT POLYGONES/CHARGES/RENFORCEMENTS DE LA PHASE---*/
    
    /**etat des polygones*/
    private final HashMap<Polygon,Boolean> enabledPolygons;
    
    /**etat des charges*/
    private final HashMap<Load,Boolean> enabledLoads;
    
    /**etat des renforcements*/
    private final HashMap<Reinforcement,Boolean> enabledReinforcements;
    
    /**couches de sol affectees aux polygones*/
    private final HashMap<Polygon,SoilLayer> affectedSoilLayers;
    
    /**---ALTERATIONS---*/
    
    private final SmartList<Alterer<?,?>> alterers;

    /**---REPERES-----------------------*/
    
    private final SmartList<Comment> comments;
    
    /***************************************** OPERATIONS *******************************************/
    
    @Override
    public SmartElement getXMLForm(String name)
    {
        // The name parameter is the tag chosen by the caller. The stage's own name is written
        // separately as an attribute.
        SmartElement ret=new SmartElement(name);
        ret.setAttribute2("name", this.name);
        ret.setAttribute2("serial", serial);

        ret.setAttribute2("hydraulicConditionType", hydraulicConditionType);
        
        // Each point list becomes repeated child elements written in list order, one element per
        // point.
        for(GroundwaterPoint groundwaterPoint : groundwaterPoints)
            ret.addContent2(groundwaterPoint,"groundwaterPoint");
        
        // The flag is written even when the bottom point list is empty, so the flag and the points
        // are stored independently.
        ret.setAttribute2("groundwaterBottomDefined",groundwaterBottomDefined);
        for(GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints)
            ret.addContent2(groundwaterBottomPoint,"groundwaterBottomPoint");
        
        ret.setAttribute2("externalGroundwaterManuallyDefined",externalGroundwaterManuallyDefined);
        for(ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints)
            ret.addContent2(externalGroundwaterPoint,"externalGroundwaterPoint");
        
        for(MeshPoint meshPoint : meshPoints)
            ret.addContent2(meshPoint,"meshPoint");
        for(MeshTriangle meshTriangle : meshTriangles)
            ret.addContent2(meshTriangle,"meshTriangle");
        
        ret.setAttribute2("ruValueByLayer", ruValueByLayer);
        
        // The soil layer key is stored as its position in the project's soil layer list, not as
        // the layer itself. HashMap iteration order is unspecified, so these ruValue children come
        // out in no fixed order, and only the index identifies the layer.
        for(Map.Entry<SoilLayer,java.lang.Double> entry : ruValues.entrySet())
        {
            SmartElement ruValueSmartElement=new SmartElement("ruValue");
            ruValueSmartElement.setAttribute2("soilLayer", Tools.indexOf(Project.getProject().getSoilLayers(), entry.getKey()));
            ruValueSmartElement.setAttribute2("ruValue", entry.getValue());
            ret.addContent2(ruValueSmartElement);
        }
        
        ret.setAttribute2("calculationSubdivisionsCount", calculationSubdivisionsCount);
        
        ret.setAttribute2("envelopeManuallyDefined", envelopeManuallyDefined);
        // An empty envelope writes no envelope element at all. envelopeSegments must not be null,
        // since its length is read.
        if(envelopeSegments.length>0)
        {
            SmartElement envelop=new SmartElement("envelope");
            for(int i=0;i<envelopeSegments.length;i++)
            {
                SmartElement segment=new SmartElement("segment");
                // The segment name is kept next to its index, but only the index points back into
                // the project's segment list.
                segment.setAttribute2("segmentNameForTechnicalSupport", envelopeSegments[i].getName());
                segment.setAttribute2("index", Tools.indexOf(Project.getProject().getSegments(), envelopeSegments[i]));
                envelop.addContent2(segment);
            }
            ret.addContent2(envelop);
        }
        
        // Each enabled-state map is written as index/flag pairs. An entry mapped to false is still
        // written, which keeps an explicit disable apart from an object absent from the map.
        for(Map.Entry<Polygon,Boolean> entry : enabledPolygons.entrySet())
        {
            SmartElement enabledPolygonSmartElement=new SmartElement("enabledPolygon");
            enabledPolygonSmartElement.setAttribute2("polygon", Tools.indexOf(Project.getProject().getPolygons(), entry.getKey()));
            enabledPolygonSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledPolygonSmartElement);
        }
        
        for(Map.Entry<Load,Boolean> entry : enabledLoads.entrySet())
        {
            SmartElement enabledLoadSmartElement=new SmartElement("enabledLoad");
            enabledLoadSmartElement.setAttribute2("load", Tools.indexOf(Project.getProject().getLoads(), entry.getKey()));
            enabledLoadSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledLoadSmartElement);
        }
        
        for(Map.Entry<Reinforcement,Boolean> entry : enabledReinforcements.entrySet())
        {
            SmartElement enabledReinforcementSmartElement=new SmartElement("enabledReinforcement");
            enabledReinforcementSmartElement.setAttribute2("reinforcement", Tools.indexOf(Project.getProject().getReinforcements(), entry.getKey()));
            enabledReinforcementSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledReinforcementSmartElement);
        }
        
        // Both sides are indices: the key into getPolygons and the value into getSoilLayers.
        for(Map.Entry<Polygon,SoilLayer> entry : affectedSoilLayers.entrySet())
        {
            SmartElement affectedSoilLayerSmartElement=new SmartElement("affectedSoilLayer");
            affectedSoilLayerSmartElement.setAttribute2("polygon", Tools.indexOf(Project.getProject().getPolygons(), entry.getKey()));
            affectedSoilLayerSmartElement.setAttribute2("soilLayer", Tools.indexOf(Project.getProject().getSoilLayers(), entry.getValue()));
            ret.addContent2(affectedSoilLayerSmartElement);
        }
        
        // Alterers, comments and situations each produce their own child element through
        // addContent2, in list order.
        for(Alterer<?, ?> alterer : alterers)
            ret.addContent2(alterer,"alterer");
        
        for(Comment comment : comments)
            ret.addContent2(comment,"comment");
        
        for(Situation situation : situations)
            ret.addContent2(situation,"situation");
        
        return ret;
    }

    @Override
    public PrintItem getPrintItem(StagePrintType argument)
    {
        // Running height already used. It starts at 42, and after each block it is replaced by the
        // result of Project.incrementTotalHeight, which receives 945 on every call.
        int totalHeight=42;
        // Recomputed as 945 minus totalHeight just before each table is split, so every table is
        // sized from the space left at that moment.
        int availableHeight=0;
        
        Block block;
        
        SmartList<Block> blocks=new SmartList<>();
        
        /**nom de la phase*/
        block=new TextBlock("nom_de_la_phase",getName());
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        // For example, if the name block brings totalHeight to 100, then availableHeight becomes
        // 845.
        availableHeight=945-totalHeight;
        
        /**determination de l'enveloppe*/
        block=new TextBlock("determination_enveloppe",envelopeManuallyDefined?Resource.getLabel("manuelle"):Resource.getLabel("automatique"));
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        availableHeight=945-totalHeight;
        
        /**si enveloppe manuelle, on ajoute un bloc de tableau pour l'enveloppe*/
        if(envelopeManuallyDefined)
        {
            // The last argument is the remaining height integer-divided by 15. For example, with
            // totalHeight 300 it is 645/15 = 43. truncateTableBlocks may return several blocks,
            // and each is added and counted in turn.
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("enveloppe_talus",
                                                                       new SlopeEnvelopeTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
            
            availableHeight=945-totalHeight;
        }
        
        /**bloc de tableau pour les segments de la phase*/
        for(TableBlock tableBlock : TableBlock.truncateTableBlocks("segments_de_la_phase",
                                                                   new SegmentOfStageTableModel(this),
                                                                   58,
                                                                   availableHeight/15))
        {
            blocks.add(tableBlock);
            totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
        }
        
        /**liste des elements actifs*/
        /**ajout d'un titre*/
        TitleBlock titleBlock=new TitleBlock("liste_elements_actives",true,10);
        blocks.add(titleBlock);
        totalHeight=Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(),945);
        
        /**elements actifs separes par le caractere \u00a7*/
        String elementsList="";
        
        /**surcharges réparties*/
        DistributedLoad[] distributedLoads=Project.getProject().getLoads(DistributedLoad.class);
        for(int i=0;i<distributedLoads.length;i++)
        {
            if(isLoadEnabled(distributedLoads[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(distributedLoads[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+distributedLoads[i].getName());
        }
        // A category with no enabled element adds no block at all.
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("surcharges_reparties",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        // Reset before the next category so names from one block do not carry into the next.
        elementsList="";
        
        /**surcharges linéaires*/
        LinearLoad[] linearLoads=Project.getProject().getLoads(LinearLoad.class);
        for(int i=0;i<linearLoads.length;i++)
        {
            if(isLoadEnabled(linearLoads[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(linearLoads[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+linearLoads[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("surcharges_lineaires",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**clous*/
        Nail[] nails=Project.getProject().getReinforcements(Nail.class);
        for(int i=0;i<nails.length;i++)
        {
            if(isReinforcementEnabled(nails[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(nails[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+nails[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("clous",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**tirants*/
        Anchor[] anchors=Project.getProject().getReinforcements(Anchor.class);
        for(int i=0;i<anchors.length;i++)
        {
            if(isReinforcementEnabled(anchors[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(anchors[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+anchors[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("tirants",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**bandes*/
        Strip[] strips=Project.getProject().getReinforcements(Strip.class);
        for(int i=0;i<strips.length;i++)
        {
            if(isReinforcementEnabled(strips[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(strips[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+strips[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("bandes",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
       /**butons*/
        Strut[] struts=Project.getProject().getReinforcements(Strut.class);
        for(int i=0;i<struts.length;i++)
        {
            if(isReinforcementEnabled(struts[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(struts[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+struts[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("butons",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        /**condition hydraulique*/
        block=new TextBlock("condition_hydraulique",hydraulicConditionType.toString());
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        /**selon le type de condition, on ajoute les parametres correspondants*/
        switch(hydraulicConditionType)
        {
            case GROUNDWATER:
                
                // Refreshed because the element lists above may have used space since the last
                // table.
                availableHeight=945-totalHeight;
                
                /**nappe toit*/
                for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_toit",
                                                                           new GroundwaterTableModel(this),
                                                                           58,
                                                                           availableHeight/15))
                {
                    blocks.add(tableBlock);
                    totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
                }
                
                /**si la nappe fond est definie, on ajoute un bloc de tableau pour la nappe fond*/
                if(isGroundwaterBottomDefined())
                {
                    // Refreshed again, since the top groundwater table may have used space.
                    availableHeight=945-totalHeight;
                    
                    for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_fond",
                                                                               new GroundwaterBottomTableModel(this),
                                                                               58,
                                                                               availableHeight/15))
                    {
                        blocks.add(tableBlock);
                        totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
                    }
                }
                
                break;
            case INTERSTITIAL_PRESSURES_MESH:
                
                // The mesh case prints only the subdivision count as integer text, not the mesh
                // points or triangles.
                block=new TextBlock("decoupage_pour_zonage",Integer.toString(getCalculationSubdivisionsCount()));
                blocks.add(block);
                totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
                
                break;
        }
        
        /**si nappe exterieure definie manuellement, on ajoute un bloc de tableau pour la nappe exterieure*/
        if(externalGroundwaterManuallyDefined)
        {
            availableHeight=945-totalHeight;
            
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_exterieure",
                                                                       new ExternalGroundwaterTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
        }
        
        /**si ru par couches de sol, on ajoute un bloc de tableau pour le ru*/
        if(ruValueByLayer)
        {
            availableHeight=945-totalHeight;
            
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("tableau_coefficient_ru",
                                                                       new RuTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
        }
        
        // The stage number is its position in the project's stage list plus one, so the first
        // stage is numbered 1.
        String title=Resource.getLabel("donnees_phase")+" "+(Tools.indexOf(Project.getProject().getStages(), this)+1);
        
        // All blocks go to Page.layoutDataPageBlocks together with 1 and the title. totalHeight
        // itself is not passed, so here it only limits how the tables above are split.
        return new DataPrintItem(this,title ,Page.layoutDataPageBlocks(this, blocks, 1,title));
    }
}

/*
 * Holds a named set of eighteen numeric factors, each paired with an enabled flag, plus a type
 * tag, and lets the rest of the program edit, validate, copy and save it. Every setter reports a
 * real change to the current project through setAsModified before storing the value. The
 * constructor, getClone and the XML importer write fields directly, so they never report a change.
 * Validation comes in two forms that apply one rule: isValid answers yes or no, and
 * getCheckPointsToCheck lists an error for each failing item. getXMLForm writes every field under
 * the same keys that SafetyFactorSetImporter reads back, so the two must change together.
 */
package com.obtevel.business;

import com.tscommon.Resource;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checkable is met by isValid and getCheckPointsToCheck. XMLExportable2 ties this class to
 * SafetyFactorSetImporter as the type that rebuilds instances from XML.
 */
public class SafetyFactorSet implements Checkable, XMLExportable2<SafetyFactorSet, SafetyFactorSet.SafetyFactorSetImporter>, NailWizardable, AnchorWizardable {

    /**
     * Never null, because the constructor and setName both throw on null, so later calls such as
     * equals and isEmpty on it cannot hit a null. An empty string is accepted here but reported by
     * validation.
     */
    private String            name;

    /**
     * Factor values. A set passes validation only when each one is strictly greater than zero. The
     * order of these fields is the order used for checkpoints and XML attributes.
     */
    private double            gammaMin;
    private double            gammaSl;
    private double            gammaPrimeSl;
    private double            gammaPhi;
    private double            gammaCPrime;
    private double            gammaCu;
    private double            gammaQ;
    private double            gammaQsclAb;
    private double            gammaQsclEs;
    private double            gammaQstiAb;
    private double            gammaQstiEs;
    private double            gammaQsba;
    private double            gammaPl;
    private double            gammaAclo;
    private double            gammaAtir;
    private double            gammaAban;
    private double            gammaBu;
    private double            gammaS3;

    /**
     * One flag per factor. Java starts them false and the constructor leaves them so. Validation
     * requires all eighteen to be true, and the importer gives any missing one the value false.
     */
    private boolean           gammaMinEnabled;
    private boolean           gammaSlEnabled;
    private boolean           gammaPrimeSlEnabled;
    private boolean           gammaPhiEnabled;
    private boolean           gammaCPrimeEnabled;
    private boolean           gammaCuEnabled;
    private boolean           gammaQEnabled;
    private boolean           gammaQsclAbEnabled;
    private boolean           gammaQsclEsEnabled;
    private boolean           gammaQstiAbEnabled;
    private boolean           gammaQstiEsEnabled;
    private boolean           gammaQsbaEnabled;
    private boolean           gammaPlEnabled;
    private boolean           gammaAcloEnabled;
    private boolean           gammaAtirEnabled;
    private boolean           gammaAbanEnabled;
    private boolean           gammaBuEnabled;
    private boolean           gammaS3Enabled;

    /**
     * Type du jeu de valeurs : donne une indication sur la nature réelle des valeurs
     */
    private SafetyFactorSetType safetyFactorSetType;

    /**
     * Throws IllegalArgumentException on a null name before any field is set. The explicit zeros
     * match Java's defaults for double fields. With every factor at 0.0 and every flag false, a
     * new set fails isValid, and getCheckPointsToCheck adds an error for each factor until values
     * and flags are set.
     */
    public SafetyFactorSet(final String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        this.name = name;
        gammaMin = 0.0;
        gammaSl = 0.0;
        gammaPrimeSl = 0.0;
        gammaPhi = 0.0;
        gammaCPrime = 0.0;
        gammaCu = 0.0;
        gammaQ = 0.0;
        gammaQsclAb = 0.0;
        gammaQsclEs = 0.0;
        gammaQstiAb = 0.0;
        gammaQstiEs = 0.0;
        gammaQsba = 0.0;
        gammaPl = 0.0;
        gammaAclo = 0.0;
        gammaAtir = 0.0;
        gammaAban = 0.0;
        gammaBu = 0.0;
        gammaS3 = 0.0;
        // The type starts as NEUTRAL and has no setter, so only getClone and the importer can give
        // an instance another type.
        safetyFactorSetType = SafetyFactorSetType.NEUTRAL;
    }

    /**
     * Returns the same never-null field that toString uses.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Null is rejected before any state changes, so a failed call leaves both the name and the
     * project's modified state as they were.
     */
    public void setName(final String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        // String equality, not identity, decides the mark, so passing equal text in a distinct
        // String object does not mark the project modified.
        if (!this.name.equals(name))
            Project.getProject().setAsModified(this);
        this.name = name;
    }

    public double getGammaMin() {
        return gammaMin;
    }

    /**
     * Every setter below follows this pattern: compare with the current value, mark the project
     * modified on a change, then store. The comparison is primitive !=, so 0.0 and -0.0 count as
     * equal and are stored without a mark, while NaN never equals itself and marks on every call.
     */
    public void setGammaMin(final double gammaMin) {
        // The mark comes before the assignment, so setAsModified receives this object while it
        // still holds the old value.
        if (this.gammaMin != gammaMin)
            Project.getProject().setAsModified(this);
        this.gammaMin = gammaMin;
    }

    public double getGammaSl() {
        return gammaSl;
    }

    public void setGammaSl(final double gammaSl) {
        if (this.gammaSl != gammaSl)
            Project.getProject().setAsModified(this);
        this.gammaSl = gammaSl;
    }

    public double getGammaPrimeSl() {
        return gammaPrimeSl;
    }

    public void setGammaPrimeSl(final double gammaPrimeSl) {
        if (this.gammaPrimeSl != gammaPrimeSl)
            Project.getProject().setAsModified(this);
        this.gammaPrimeSl = gammaPrimeSl;
    }

    public double getGammaPhi() {
        return gammaPhi;
    }

    public void setGammaPhi(final double gammaPhi) {
        if (this.gammaPhi != gammaPhi)
            Project.getProject().setAsModified(this);
        this.gammaPhi = gammaPhi;
    }

    public double getGammaCPrime() {
        return gammaCPrime;
    }

    public void setGammaCPrime(final double gammaCPrime) {
        if (this.gammaCPrime != gammaCPrime)
            Project.getProject().setAsModified(this);
        this.gammaCPrime = gammaCPrime;
    }

    public double getGammaCu() {
        return gammaCu;
    }

    public void setGammaCu(final double gammaCu) {
        if (this.gammaCu != gammaCu)
            Project.getProject().setAsModified(this);
        this.gammaCu = gammaCu;
    }

    public double getGammaQ() {
        return gammaQ;
    }

    public void setGammaQ(final double gammaQ) {
        if (this.gammaQ != gammaQ)
            Project.getProject().setAsModified(this);
        this.gammaQ = gammaQ;
    }

    public double getGammaQsclAb() {
        return gammaQsclAb;
    }

    public void setGammaQsclAb(final double gammaQsclAb) {
        if (this.gammaQsclAb != gammaQsclAb)
            Project.getProject().setAsModified(this);
        this.gammaQsclAb = gammaQsclAb;
    }

    public double getGammaQsclEs() {
        return gammaQsclEs;
    }

    public void setGammaQsclEs(final double gammaQsclEs) {
        if (this.gammaQsclEs != gammaQsclEs)
            Project.getProject().setAsModified(this);
        this.gammaQsclEs = gammaQsclEs;
    }

    public double getGammaQstiAb() {
        return gammaQstiAb;
    }

    public void setGammaQstiAb(final double gammaQstiAb) {
        if (this.gammaQstiAb != gammaQstiAb)
            Project.getProject().setAsModified(this);
        this.gammaQstiAb = gammaQstiAb;
    }

    public double getGammaQstiEs() {
        return gammaQstiEs;
    }

    public void setGammaQstiEs(final double gammaQstiEs) {
        if (this.gammaQstiEs != gammaQstiEs)
            Project.getProject().setAsModified(this);
        this.gammaQstiEs = gammaQstiEs;
    }

    public double getGammaQsba() {
        return gammaQsba;
    }

    public void setGammaQsba(final double gammaQsba) {
        if (this.gammaQsba != gammaQsba)
            Project.getProject().setAsModified(this);
        this.gammaQsba = gammaQsba;
    }

    public double getGammaPl() {
        return gammaPl;
    }

    public void setGammaPl(final double gammaPl) {
        if (this.gammaPl != gammaPl)
            Project.getProject().setAsModified(this);
        this.gammaPl = gammaPl;
    }

    public double getGammaAclo() {
        return gammaAclo;
    }

    public void setGammaAclo(final double gammaAclo) {
        if (this.gammaAclo != gammaAclo)
            Project.getProject().setAsModified(this);
        this.gammaAclo = gammaAclo;
    }

    public double getGammaAtir() {
        return gammaAtir;
    }

    public void setGammaAtir(final double gammaAtir) {
        if (this.gammaAtir != gammaAtir)
            Project.getProject().setAsModified(this);
        this.gammaAtir = gammaAtir;
    }

    public double getGammaAban() {
        return gammaAban;
    }

    public void setGammaAban(final double gammaAban) {
        if (this.gammaAban != gammaAban)
            Project.getProject().setAsModified(this);
        this.gammaAban = gammaAban;
    }

    public double getGammaBu() {
        return gammaBu;
    }

    public void setGammaBu(final double gammaBu) {
        if (this.gammaBu != gammaBu)
            Project.getProject().setAsModified(this);
        this.gammaBu = gammaBu;
    }

    public double getGammaS3() {
        return gammaS3;
    }

    public void setGammaS3(final double gammaS3) {
        if (this.gammaS3 != gammaS3)
            Project.getProject().setAsModified(this);
        this.gammaS3 = gammaS3;
    }

    public boolean isGammaMinEnabled() {
        return gammaMinEnabled;
    }

    /**
     * Flag setters use the same compare, mark and store order. With booleans the comparison is
     * exact, so only a flip between true and false marks the project.
     */
    public void setGammaMinEnabled(final boolean gammaMinEnabled) {
        if (this.gammaMinEnabled != gammaMinEnabled)
            Project.getProject().setAsModified(this);
        this.gammaMinEnabled = gammaMinEnabled;
    }

    public boolean isGammaSlEnabled() {
        return gammaSlEnabled;
    }

    public void setGammaSlEnabled(final boolean gammaSlEnabled) {
        if (this.gammaSlEnabled != gammaSlEnabled)
            Project.getProject().setAsModified(this);
        this.gammaSlEnabled = gammaSlEnabled;
    }

    public boolean isGammaPrimeSlEnabled() {
        return gammaPrimeSlEnabled;
    }

    public void setGammaPrimeSlEnabled(final boolean gammaPrimeSlEnabled) {
        if (this.gammaPrimeSlEnabled != gammaPrimeSlEnabled)
            Project.getProject().setAsModified(this);
        this.gammaPrimeSlEnabled = gammaPrimeSlEnabled;
    }

    public boolean isGammaPhiEnabled() {
        return gammaPhiEnabled;
    }

    public void setGammaPhiEnabled(final boolean gammaPhiEnabled) {
        if (this.gammaPhiEnabled != gammaPhiEnabled)
            Project.getProject().setAsModified(this);
        this.gammaPhiEnabled = gammaPhiEnabled;
    }

    public boolean isGammaCPrimeEnabled() {
        return gammaCPrimeEnabled;
    }

    public void setGammaCPrimeEnabled(final boolean gammaCPrimeEnabled) {
        if (this.gammaCPrimeEnabled != gammaCPrimeEnabled)
            Project.getProject().setAsModified(this);
        this.gammaCPrimeEnabled = gammaCPrimeEnabled;
    }

    public boolean isGammaCuEnabled() {
        return gammaCuEnabled;
    }

    public void setGammaCuEnabled(final boolean gammaCuEnabled) {
        if (this.gammaCuEnabled != gammaCuEnabled)
            Project.getProject().setAsModified(this);
        this.gammaCuEnabled = gammaCuEnabled;
    }

    public boolean isGammaQEnabled() {
        return gammaQEnabled;
    }

    public void setGammaQEnabled(final boolean gammaQEnabled) {
        if (this.gammaQEnabled != gammaQEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQEnabled = gammaQEnabled;
    }

    public boolean isGammaQsclAbEnabled() {
        return gammaQsclAbEnabled;
    }

    public void setGammaQsclAbEnabled(final boolean gammaQsclAbEnabled) {
        if (this.gammaQsclAbEnabled != gammaQsclAbEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQsclAbEnabled = gammaQsclAbEnabled;
    }

    public boolean isGammaQsclEsEnabled() {
        return gammaQsclEsEnabled;
    }

    public void setGammaQsclEsEnabled(final boolean gammaQsclEsEnabled) {
        if (this.gammaQsclEsEnabled != gammaQsclEsEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQsclEsEnabled = gammaQsclEsEnabled;
    }

    public boolean isGammaQstiAbEnabled() {
        return gammaQstiAbEnabled;
    }

    public void setGammaQstiAbEnabled(final boolean gammaQstiAbEnabled) {
        if (this.gammaQstiAbEnabled != gammaQstiAbEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQstiAbEnabled = gammaQstiAbEnabled;
    }

    public boolean isGammaQstiEsEnabled() {
        return gammaQstiEsEnabled;
    }

    public void setGammaQstiEsEnabled(final boolean gammaQstiEsEnabled) {
        if (this.gammaQstiEsEnabled != gammaQstiEsEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQstiEsEnabled = gammaQstiEsEnabled;
    }

    public boolean isGammaQsbaEnabled() {
        return gammaQsbaEnabled;
    }

    public void setGammaQsbaEnabled(final boolean gammaQsbaEnabled) {
        if (this.gammaQsbaEnabled != gammaQsbaEnabled)
            Project.getProject().setAsModified(this);
        this.gammaQsbaEnabled = gammaQsbaEnabled;
    }

    public boolean isGammaPlEnabled() {
        return gammaPlEnabled;
    }

    public void setGammaPlEnabled(final boolean gammaPlEnabled) {
        if (this.gammaPlEnabled != gammaPlEnabled)
            Project.getProject().setAsModified(this);
        this.gammaPlEnabled = gammaPlEnabled;
    }

    public boolean isGammaAcloEnabled() {
        return gammaAcloEnabled;
    }

    public void setGammaAcloEnabled(final boolean gammaAcloEnabled) {
        if (this.gammaAcloEnabled != gammaAcloEnabled)
            Project.getProject().setAsModified(this);
        this.gammaAcloEnabled = gammaAcloEnabled;
    }

    public boolean isGammaAtirEnabled() {
        return gammaAtirEnabled;
    }

    public void setGammaAtirEnabled(final boolean gammaAtirEnabled) {
        if (this.gammaAtirEnabled != gammaAtirEnabled)
            Project.getProject().setAsModified(this);
        this.gammaAtirEnabled = gammaAtirEnabled;
    }

    public boolean isGammaAbanEnabled() {
        return gammaAbanEnabled;
    }

    public void setGammaAbanEnabled(final boolean gammaAbanEnabled) {
        if (this.gammaAbanEnabled != gammaAbanEnabled)
            Project.getProject().setAsModified(this);
        this.gammaAbanEnabled = gammaAbanEnabled;
    }

    public boolean isGammaBuEnabled() {
        return gammaBuEnabled;
    }

    public void setGammaBuEnabled(final boolean gammaBuEnabled) {
        if (this.gammaBuEnabled != gammaBuEnabled)
            Project.getProject().setAsModified(this);
        this.gammaBuEnabled = gammaBuEnabled;
    }

    public boolean isGammaS3Enabled() {
        return gammaS3Enabled;
    }

    public void setGammaS3Enabled(final boolean gammaS3Enabled) {
        if (this.gammaS3Enabled != gammaS3Enabled)
            Project.getProject().setAsModified(this);
        this.gammaS3Enabled = gammaS3Enabled;
    }

    /**
     * Read only. No setter in this class changes the type, and the marking setters cover only the
     * name, the factors and the flags.
     */
    public SafetyFactorSet.SafetyFactorSetType getSafetyFactorSetType() {
        return safetyFactorSetType;
    }

    /**
     * Returns the name, so any string conversion of a set shows just its name, and never null.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Builds an independent copy by assigning fields directly rather than through the setters, so
     * cloning never calls setAsModified. The constructor call checks the name for null again,
     * which cannot fail here. All eighteen factors, all eighteen flags and the type are copied. A
     * field added to the class must also be copied here, or the copy keeps the constructor default
     * for it.
     */
    public SafetyFactorSet getClone() {
        final SafetyFactorSet dolly = new SafetyFactorSet(name);
        dolly.gammaAban = gammaAban;
        dolly.gammaAclo = gammaAclo;
        dolly.gammaAtir = gammaAtir;
        dolly.gammaBu = gammaBu;
        dolly.gammaCPrime = gammaCPrime;
        dolly.gammaCu = gammaCu;
        dolly.gammaMin = gammaMin;
        dolly.gammaPhi = gammaPhi;
        dolly.gammaPl = gammaPl;
        dolly.gammaPrimeSl = gammaPrimeSl;
        dolly.gammaQ = gammaQ;
        dolly.gammaQsba = gammaQsba;
        dolly.gammaQsclAb = gammaQsclAb;
        dolly.gammaQsclEs = gammaQsclEs;
        dolly.gammaQstiAb = gammaQstiAb;
        dolly.gammaQstiEs = gammaQstiEs;
        dolly.gammaS3 = gammaS3;
        dolly.gammaSl = gammaSl;

        // Flags are copied separately from values because each flag is an independent field. A
        // factor can keep its value while its flag is off, and the copy must preserve that.
        dolly.gammaAbanEnabled = gammaAbanEnabled;
        dolly.gammaAcloEnabled = gammaAcloEnabled;
        dolly.gammaAtirEnabled = gammaAtirEnabled;
        dolly.gammaBuEnabled = gammaBuEnabled;
        dolly.gammaCPrimeEnabled = gammaCPrimeEnabled;
        dolly.gammaCuEnabled = gammaCuEnabled;
        dolly.gammaMinEnabled = gammaMinEnabled;
        dolly.gammaPhiEnabled = gammaPhiEnabled;
        dolly.gammaPlEnabled = gammaPlEnabled;
        dolly.gammaPrimeSlEnabled = gammaPrimeSlEnabled;
        dolly.gammaQEnabled = gammaQEnabled;
        dolly.gammaQsbaEnabled = gammaQsbaEnabled;
        dolly.gammaQsclAbEnabled = gammaQsclAbEnabled;
        dolly.gammaQsclEsEnabled = gammaQsclEsEnabled;
        dolly.gammaQstiAbEnabled = gammaQstiAbEnabled;
        dolly.gammaQstiEsEnabled = gammaQstiEsEnabled;
        dolly.gammaS3Enabled = gammaS3Enabled;
        dolly.gammaSlEnabled = gammaSlEnabled;

        // The type is an enum constant, so sharing the reference gives the copy the same type.
        dolly.safetyFactorSetType = safetyFactorSetType;
        return dolly;
    }

    /**
     * Returns false at the first failing check. It returns true only if the name is non-empty,
     * every factor is strictly positive and every flag is true. For example, gammaMin of 1.0 with
     * gammaMinEnabled false fails, and so does gammaMin of 0.0 with the flag true.
     * getCheckPointsToCheck uses the same conditions, so keep the two in step.
     */
    @Override
    public boolean isValid() {
        // String.isEmpty tests length only, so a name made of spaces counts as non-empty and
        // passes.
        if (name.isEmpty())
            return false;

        // Strictly positive is required: 0.0 and any negative value fail.
        if (gammaAban <= 0.)
            return false;
        if (gammaAclo <= 0.)
            return false;
        if (gammaAtir <= 0.)
            return false;
        if (gammaBu <= 0.)
            return false;
        if (gammaCPrime <= 0.)
            return false;
        if (gammaCu <= 0.)
            return false;
        if (gammaMin <= 0.)
            return false;
        if (gammaPhi <= 0.)
            return false;
        if (gammaPl <= 0.)
            return false;
        if (gammaPrimeSl <= 0.)
            return false;
        if (gammaQ <= 0.)
            return false;
        if (gammaQsba <= 0.)
            return false;
        if (gammaQsclAb <= 0.)
            return false;
        if (gammaQsclEs <= 0.)
            return false;
        if (gammaQstiAb <= 0.)
            return false;
        if (gammaQstiEs <= 0.)
            return false;
        if (gammaS3 <= 0.)
            return false;
        if (gammaSl <= 0.)
            return false;

        // A flag is checked even when its value passed, so a positive factor that is disabled
        // still makes the set invalid.
        if (!gammaAbanEnabled)
            return false;
        if (!gammaAcloEnabled)
            return false;
        if (!gammaAtirEnabled)
            return false;
        if (!gammaBuEnabled)
            return false;
        if (!gammaCPrimeEnabled)
            return false;
        if (!gammaCuEnabled)
            return false;
        if (!gammaMinEnabled)
            return false;
        if (!gammaPhiEnabled)
            return false;
        if (!gammaPlEnabled)
            return false;
        if (!gammaPrimeSlEnabled)
            return false;
        if (!gammaQEnabled)
            return false;
        if (!gammaQsbaEnabled)
            return false;
        if (!gammaQsclAbEnabled)
            return false;
        if (!gammaQsclEsEnabled)
            return false;
        if (!gammaQstiAbEnabled)
            return false;
        if (!gammaQstiEsEnabled)
            return false;
        if (!gammaS3Enabled)
            return false;
        if (!gammaSlEnabled)
            return false;

        // Reached only when all thirty-seven checks have passed: the name, eighteen values and
        // eighteen flags.
        return true;
    }

    /**
     * Unlike isValid, this does not stop at the first failure. It tests every item and adds an
     * ERROR checkpoint for each failing one, with a message looked up from Resource by a key built
     * around that factor's name. A factor that fails on both value and flag still adds one
     * checkpoint, because the two tests are joined by ||.
     */
    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
        // LinkedHashSet keeps insertion order, so checkpoints come out with the name first and
        // then the factors in field declaration order.
        final LinkedHashSet<CheckPoint> checkPoints = new LinkedHashSet<>();

        // An empty name is reported but does not stop the factor checks that follow.
        if (name.isEmpty())
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("nom_ponderation_vide_erreur")));

        // Example: gammaMin of 1.5 with its flag false adds this checkpoint. The same 1.5 with the
        // flag true adds none, and so does any positive value with the flag on.
        if (gammaMin <= 0. || !gammaMinEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaMin_vide_ou_zero_erreur")));
        if (gammaSl <= 0. || !gammaSlEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaSl_vide_ou_zero_erreur")));
        if (gammaPrimeSl <= 0. || !gammaPrimeSlEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaPrimeSl_vide_ou_zero_erreur")));
        if (gammaPhi <= 0. || !gammaPhiEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaPhi_vide_ou_zero_erreur")));
        if (gammaCPrime <= 0. || !gammaCPrimeEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaCPrime_vide_ou_zero_erreur")));
        if (gammaCu <= 0. || !gammaCuEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaCu_vide_ou_zero_erreur")));
        if (gammaQ <= 0. || !gammaQEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQ_vide_ou_zero_erreur")));
        if (gammaQsclAb <= 0. || !gammaQsclAbEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQsclAb_vide_ou_zero_erreur")));
        if (gammaQsclEs <= 0. || !gammaQsclEsEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQsclEs_vide_ou_zero_erreur")));

        if (gammaQstiAb <= 0. || !gammaQstiAbEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQstiAb_vide_ou_zero_erreur")));
        if (gammaQstiEs <= 0. || !gammaQstiEsEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQstiEs_vide_ou_zero_erreur")));
        if (gammaQsba <= 0. || !gammaQsbaEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaQsba_vide_ou_zero_erreur")));

        if (gammaPl <= 0. || !gammaPlEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaPl_vide_ou_zero_erreur")));
        if (gammaAclo <= 0. || !gammaAcloEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaAclo_vide_ou_zero_erreur")));

        if (gammaAtir <= 0. || !gammaAtirEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaAtir_vide_ou_zero_erreur")));
        if (gammaAban <= 0. || !gammaAbanEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaAban_vide_ou_zero_erreur")));
        if (gammaBu <= 0. || !gammaBuEnabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaBu_vide_ou_zero_erreur")));
        if (gammaS3 <= 0. || !gammaS3Enabled)
            checkPoints.add(new CheckPoint(this, CheckPointGravity.ERROR, Resource.getLabel("ponderation_gammaS3_vide_ou_zero_erreur")));
        // Empty when isValid would return true. Any failing item leaves at least one checkpoint in
        // the set.
        return checkPoints;
    }

    /**
     * The element is named by the name2 argument, not by this set's name, which goes into a "name"
     * attribute. Each attribute key matches the key SafetyFactorSetImporter reads, so renaming a
     * key on one side breaks loading on the other.
     */
    public SmartElement getXMLForm(String name2) {
        final SmartElement smartElement = new SmartElement(name2);

        smartElement.setAttribute2("name", name);
        // Values are boxed with Double.valueOf before being passed to setAttribute2. The importer
        // reads them back with the DOUBLE prototype.
        smartElement.setAttribute2("gammaMin", Double.valueOf(gammaMin));
        smartElement.setAttribute2("gammaSl", Double.valueOf(gammaSl));
        smartElement.setAttribute2("gammaPrimeSl", Double.valueOf(gammaPrimeSl));
        smartElement.setAttribute2("gammaPhi", Double.valueOf(gammaPhi));
        smartElement.setAttribute2("gammaCPrime", Double.valueOf(gammaCPrime));
        smartElement.setAttribute2("gammaCu", Double.valueOf(gammaCu));
        smartElement.setAttribute2("gammaQ", Double.valueOf(gammaQ));
        smartElement.setAttribute2("gammaQsclAb", Double.valueOf(gammaQsclAb));
        smartElement.setAttribute2("gammaQsclEs", Double.valueOf(gammaQsclEs));
        smartElement.setAttribute2("gammaQstiAb", Double.valueOf(gammaQstiAb));
        smartElement.setAttribute2("gammaQstiEs", Double.valueOf(gammaQstiEs));
        smartElement.setAttribute2("gammaQsba", Double.valueOf(gammaQsba));
        smartElement.setAttribute2("gammaPl", Double.valueOf(gammaPl));
        smartElement.setAttribute2("gammaAclo", Double.valueOf(gammaAclo));
        smartElement.setAttribute2("gammaAtir", Double.valueOf(gammaAtir));
        smartElement.setAttribute2("gammaAban", Double.valueOf(gammaAban));
        smartElement.setAttribute2("gammaBu", Double.valueOf(gammaBu));
        smartElement.setAttribute2("gammaS3", Double.valueOf(gammaS3));

        // Flags are written after all the values, each under its factor's key with an Enabled
        // suffix, and boxed with Boolean.valueOf. The importer reads them with the BOOLEAN
        // prototype.
        smartElement.setAttribute2("gammaMinEnabled", Boolean.valueOf(gammaMinEnabled));
        smartElement.setAttribute2("gammaSlEnabled", Boolean.valueOf(gammaSlEnabled));
        smartElement.setAttribute2("gammaPrimeSlEnabled", Boolean.valueOf(gammaPrimeSlEnabled));
        smartElement.setAttribute2("gammaPhiEnabled", Boolean.valueOf(gammaPhiEnabled));
        smartElement.setAttribute2("gammaCPrimeEnabled", Boolean.valueOf(gammaCPrimeEnabled));
        smartElement.setAttribute2("gammaCuEnabled", Boolean.valueOf(gammaCuEnabled));
        smartElement.setAttribute2("gammaQEnabled", Boolean.valueOf(gammaQEnabled));
        smartElement.setAttribute2("gammaQsclAbEnabled", Boolean.valueOf(gammaQsclAbEnabled));
        smartElement.setAttribute2("gammaQsclEsEnabled", Boolean.valueOf(gammaQsclEsEnabled));
        smartElement.setAttribute2("gammaQstiAbEnabled", Boolean.valueOf(gammaQstiAbEnabled));
        smartElement.setAttribute2("gammaQstiEsEnabled", Boolean.valueOf(gammaQstiEsEnabled));
        smartElement.setAttribute2("gammaQsbaEnabled", Boolean.valueOf(gammaQsbaEnabled));
        smartElement.setAttribute2("gammaPlEnabled", Boolean.valueOf(gammaPlEnabled));
        smartElement.setAttribute2("gammaAcloEnabled", Boolean.valueOf(gammaAcloEnabled));
        smartElement.setAttribute2("gammaAtirEnabled", Boolean.valueOf(gammaAtirEnabled));
        smartElement.setAttribute2("gammaAbanEnabled", Boolean.valueOf(gammaAbanEnabled));
        smartElement.setAttribute2("gammaBuEnabled", Boolean.valueOf(gammaBuEnabled));
        smartElement.setAttribute2("gammaS3Enabled", Boolean.valueOf(gammaS3Enabled));

        // The enum is passed as it is, since SafetyFactorSetType implements XMLEnumExportable. The
        // importer reads it back by class, with NEUTRAL as the fallback.
        smartElement.setAttribute2("safetyFactorSetType", safetyFactorSetType);
        return smartElement;
    }

    /**
     * Type tag of a set. NEUTRAL is the value for new sets and for imported elements that lack the
     * attribute. The other three constants count as Eurocode.
     */
    public static enum SafetyFactorSetType implements XMLEnumExportable<SafetyFactorSet.SafetyFactorSetType> {
        NEUTRAL, EUROCODE_FUNDAMENTAL_COMMON, EUROCODE_FUNDAMENTAL_SENSIBLE, EUROCODE_SEISMIC;

        /**
         * True for every constant except NEUTRAL, so any new constant would count as Eurocode
         * unless this test changes.
         */
        public boolean isEurocode() {
            return this != NEUTRAL;
        }

        /**
         * Returns 1.1 for EUROCODE_FUNDAMENTAL_COMMON, 1.2 for EUROCODE_FUNDAMENTAL_SENSIBLE and
         * 1.0 for EUROCODE_SEISMIC. NaN carries through arithmetic and makes every ordered
         * comparison false, so a NEUTRAL caller gets NaN results rather than an exception.
         */
        public double getStandardXFWithYieldDesign() {
            if (this == EUROCODE_FUNDAMENTAL_COMMON)
                return 1.1;
            else if (this == EUROCODE_FUNDAMENTAL_SENSIBLE)
                return 1.2;
            else if (this == EUROCODE_SEISMIC)
                return 1.0;
            // Reached by NEUTRAL and by any constant not tested above.
            return Double.NaN;
        }

    }

    /**
     * Rebuilds a set from an element written by getXMLForm, reading only its attributes and never
     * using referencesPackager. As a static nested class it can assign the private fields
     * directly, which skips the setters and leaves the project's modified state untouched while
     * loading.
     */
    public static class SafetyFactorSetImporter implements XMLImporter2<SafetyFactorSet> {

        @Override
        public SafetyFactorSet readObjectFrom(final SmartElement smartElement, final ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            // If the element gives a null name, the constructor throws IllegalArgumentException
            // and the read ends there.
            final SafetyFactorSet safetyFactorSet = new SafetyFactorSet(smartElement.getAttributeValue2("name"));
            // Factors are read with no default. Each result is cast to Double and unboxed into a
            // primitive field, so a null result throws NullPointerException.
            safetyFactorSet.gammaMin = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaMin");
            safetyFactorSet.gammaSl = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaSl");
            safetyFactorSet.gammaPrimeSl = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaPrimeSl");
            safetyFactorSet.gammaPhi = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaPhi");
            safetyFactorSet.gammaCPrime = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaCPrime");
            safetyFactorSet.gammaCu = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaCu");
            safetyFactorSet.gammaQ = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQ");
            safetyFactorSet.gammaQsclAb = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQsclAb");
            safetyFactorSet.gammaQsclEs = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQsclEs");
            safetyFactorSet.gammaQstiAb = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQstiAb");
            safetyFactorSet.gammaQstiEs = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQstiEs");
            safetyFactorSet.gammaQsba = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaQsba");
            safetyFactorSet.gammaPl = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaPl");
            safetyFactorSet.gammaAclo = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaAclo");
            safetyFactorSet.gammaAtir = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaAtir");
            safetyFactorSet.gammaAban = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaAban");
            safetyFactorSet.gammaBu = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaBu");
            safetyFactorSet.gammaS3 = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "gammaS3");

            // Flags fall back to false when absent, so an element that carries only factor values
            // loads with every flag off. The loaded set then fails isValid until each flag is set
            // to true.
            safetyFactorSet.gammaMinEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaMinEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaSlEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaSlEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaPrimeSlEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaPrimeSlEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaPhiEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaPhiEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaCPrimeEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaCPrimeEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaCuEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaCuEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQsclAbEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQsclAbEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQsclEsEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQsclEsEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQstiAbEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQstiAbEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQstiEsEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQstiEsEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaQsbaEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaQsbaEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaPlEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaPlEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaAcloEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaAcloEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaAtirEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaAtirEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaAbanEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaAbanEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaBuEnabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaBuEnabled", Boolean.valueOf(false));
            safetyFactorSet.gammaS3Enabled = (Boolean) smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gammaS3Enabled", Boolean.valueOf(false));

            // The type falls back to NEUTRAL when absent, which matches what the constructor
            // gives.
            safetyFactorSet.safetyFactorSetType = (SafetyFactorSetType) smartElement.getAttributeValue2(SafetyFactorSetType.class, "safetyFactorSetType", SafetyFactorSetType.NEUTRAL);

            // This method returns a new object and registers it nowhere. The caller decides where
            // it goes.
            return safetyFactorSet;
        }

    }

}

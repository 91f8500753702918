/*
 * Holds one named rename configuration: an ordered list of format units, a list of modifier units
 * and an optional extension, identified by a numeric id. The five-argument constructor copies both
 * lists, while the setters store the caller's list as given. The no-argument and id-only
 * constructors leave both lists null, so the lists must be set before buildSummary, isValid,
 * isNameChanged or the id string methods run.
 */
package com.garrovo.utils.renamerpro.configuration;

import com.garrovo.utils.renamerpro.operation.units.BaseUnit;

import java.util.ArrayList;

public class Configuration {
    private int id;
    private String name;
    private ArrayList<BaseUnit> formatUnits;
    private ArrayList<BaseUnit> modifierUnits;
    private String extension;

    public Configuration(){
        // -1 marks a configuration with no stored id; the spinner adapter's getConfigurations
        // keeps only ids above zero.
        this.id = -1;
    }

    public Configuration(int id){
        this.id = id;
    }

    public  Configuration(int id, String name){
        this.id = id;
        this.name = name;
        this.formatUnits = new ArrayList<>();
        this.modifierUnits = new ArrayList<>();
    }

    public Configuration(int id, String name, ArrayList<BaseUnit> formatUnits, ArrayList<BaseUnit> modifierUnits, String extension){
        this.id = id;
        this.name = name;
        this.formatUnits =  new ArrayList<>(formatUnits);
        this.modifierUnits = new ArrayList<>(modifierUnits);
        this.extension = extension;
    }

    /**
     * Concatenates the units' display texts with no separator, format units first, then appends
     * the literal word "extension" only when an extension is set and non-empty.
     */
    public String buildSummary(){
        StringBuilder summaryBuilder = new StringBuilder();

        for(BaseUnit unit : getFormatUnits()){
            summaryBuilder.append(unit.getDisplayText());
        }

        for(BaseUnit unit : getModifierUnits()){
            summaryBuilder.append(unit.getDisplayText());
        }

        if(getExtension() != null && !getExtension().isEmpty()) {
            summaryBuilder.append("extension");
        }

        return summaryBuilder.toString();
    }

    public String getExtension() {
        return extension;
    }

    public ArrayList<BaseUnit> getFormatUnits() {
        return formatUnits;
    }

    /**
     * Produces a comma-terminated id list that skips null units: units with ids 3 and 7 give
     * "3,7,", and an empty list gives "".
     */
    public String getFormatUnitsIds() {
        StringBuilder stringBuilder=new StringBuilder();
        for (BaseUnit unit : formatUnits) {
           if (unit != null) stringBuilder.append(unit.getId()).append(",");
        }
        return stringBuilder.toString();
    }

    public int getId() {
        return id;
    }

    public ArrayList<BaseUnit> getModifierUnits() {
        return modifierUnits;
    }

    public String getModifierUnitsIds() {
        StringBuilder stringBuilder = new StringBuilder();

        for(BaseUnit unit : modifierUnits){
            if(unit != null) stringBuilder.append(unit.getId()).append(",");
        }

        return stringBuilder.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * True only when there is at least one format unit and none of them is an original name unit.
     */
    public boolean isNameChanged()
    {
        if(getFormatUnits().isEmpty()){
            return  false;
        }

        for(BaseUnit unit : getFormatUnits()){
            if(unit.getType() == BaseUnit.TYPE_ORIGINAL_NAME){
                return false;
            }
        }

        return true;
    }

    public boolean isValid()
    {
        if(getFormatUnits().isEmpty()){
            return false;
        }

        // An empty but non-null extension counts here, unlike in buildSummary. For example, a
        // single original name unit with no modifiers is invalid with a null extension but valid
        // with "".
        boolean hasUnits = !getModifierUnits().isEmpty() || getExtension() != null;

        // A lone original name unit is only valid when modifiers or an extension change something
        return !(getFormatUnits().size() == 1 && getFormatUnits().get(0).getType() == BaseUnit.TYPE_ORIGINAL_NAME && !hasUnits);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFormatUnits(ArrayList<BaseUnit> formatUnits) {
        this.formatUnits = formatUnits;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifierUnits(ArrayList<BaseUnit> modifierUnits) {
        this.modifierUnits = modifierUnits;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "\nConfiguration "+" " + getId()+"."+" "+getName() + ", " +
                "\nFormat: " + getFormatUnits() + ", " +
                "\nModifiers: " + getModifierUnits() + ", " +
                "\nExtension: " + getExtension();
    }
}

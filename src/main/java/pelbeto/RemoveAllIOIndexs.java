/*
 * Shows a modal, borderless dialog that lists IO index entries with a check column and an editable
 * name column, and on REMOVE deletes the name mapping of every checked entry for the kind held in
 * the public field name (GPO, GPI, ADC or RELAY). name and deviceInfo must be set before the
 * dialog opens, since both are read inside it. Outside the dialog, loadNameMappings reads the
 * device's XML mapping file into deviceNameMapper, and addDeviceNameSerialMapping changes that
 * model and writes it back through saveNameMappings. Both build the same file path from the home
 * path, the device unique ID and the pid. addchildListTable and lastCancelled are shared between
 * the dialog's handlers, selectAllBoxes and EditingCell.
 */
package pelbeto;

import belmeria.OSPath;

import deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class RemoveAllIOIndexs {
    /**
     * Set by the table's key handler on every key press and read by EditingCell.cancelEdit, so an
     * edit that ends with Escape is not written to the row.
     */
    private boolean lastCancelled = false;
    /**
     * dx and dy hold the distance from the pointer to the window's bottom-right corner while
     * resizing; xOffset and yOffset hold the scene position of the press while moving.
     */
    private double dx,dy,xOffset,yOffset;
    /**
     * Chosen on mouse press; the drag handler resizes when it is true and moves the window when it
     * is false.
     */
    private Boolean resizebottom = false;
    private DeviceInfo deviceInfo;
    public int count;
    public static RemoveAllIOIndexs removeAllIOIndexs;
    /**
     * name picks the mapping kind and is compared with "GPO", "GPI", "ADC" and "RELAY"; a null
     * name makes those equals calls throw.
     */
    public String childInformation,devicename,name,pid;
    List<String> mainList = new ArrayList<>();
    ModuleModel deviceNameMapper;
    String referenceName;
    TableColumn checkColumn;
    TableView addchildListTable;
    TableColumn<ModuleName, String> itemColumn, nameColumn;

    private RemoveAllIOIndexs()
    {
        
    }
    
    /**
     * Returns the static instance when it has been assigned; otherwise each call builds a new
     * instance.
     */
    public static RemoveAllIOIndexs getInstance()
    {
        if(removeAllIOIndexs!=null)
        {
            return removeAllIOIndexs;
        }
        return new RemoveAllIOIndexs();
    }
    
    /**
     * Builds the dialog around ioList and blocks in showAndWait until the window closes, so the
     * caller resumes only after REMOVE is confirmed, CANCEL is pressed or Escape is pressed.
     */
    public void removeAllIOIndexs(List<ModuleName> ioList) {
        final Stage stage = new Stage();
        BorderPane borderPane = new BorderPane();
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(10));
        gridPane.setHgap(20);
        gridPane.setVgap(20);
        gridPane.setStyle("-fx-background-color:#35607e;");
        ComboBox devicenameBox = new ComboBox();
        GridPane.setHalignment(devicenameBox, HPos.LEFT);
        GridPane.setHgrow(devicenameBox, Priority.ALWAYS);
        devicenameBox.setMaxSize(Double.MAX_VALUE, 5);
        Label portnameLabel = new Label("Name");
        portnameLabel.setFont(new Font(17));
        TextField portnameText = new TextField(name);
        GridPane.setHalignment(portnameText, HPos.RIGHT);
        GridPane.setHgrow(portnameText, Priority.ALWAYS);
        
        CheckBox selectAllButton = new CheckBox();
        selectAllButton.setText("Select All");
        selectAllButton.setStyle("-fx-text-fill: white; -fx-font-size: 14px; -fx-font-family: Segoe UI;");
        gridPane.add(selectAllButton, 1, 0);
        selectAllButton.setAlignment(Pos.BOTTOM_LEFT);
        selectAllButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Both branches do the same thing because selectAllBoxes reads the checkbox's own
                // state: checking it ticks every row, and unchecking it clears every row.
                if(selectAllButton.isSelected())
                {
                    selectAllBoxes(e);
                }
                else
                {
                    selectAllBoxes(e);
                }   
            }
        });
        
        StackPane centerStackPane = new StackPane();
        addchildListTable = new TableView();
        addchildListTable.setEditable(true);
        addchildListTable.autosize();
        addchildListTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Cell selection lets the key filter below move focus one cell at a time instead of one
        // row at a time.
        addchildListTable.getSelectionModel().setCellSelectionEnabled(true);
        addchildListTable.getSelectionModel().selectFirst();
        // Tab and Enter move down through the cells; typing a letter or digit starts editing the focused cell
        addchildListTable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.TAB) {
                    int focusIndex = addchildListTable.getSelectionModel().getFocusedIndex();
                    if (focusIndex == -1) {
                        return;
                    }
                    TablePosition tp = addchildListTable.getFocusModel().getFocusedCell();
                    TableColumn s = tp.getTableColumn();
                    String colid = s.getId();
                    // Tab on the last row of the name column keeps that same cell selected;
                    // anywhere else Tab moves one row down in the same column. For example, with 3
                    // rows and focus on row 2 in the name column, focus stays on row 2.
                    if (colid != null && focusIndex == addchildListTable.getItems().size() - 1 && colid.equals("name")) {
                        addchildListTable.getSelectionModel().select(focusIndex, nameColumn);
                    } else {
                        addchildListTable.getSelectionModel().selectBelowCell();
                        addchildListTable.scrollTo(focusIndex);
                    }
                    // Consuming the event stops the default Tab focus traversal from moving focus
                    // out of the table.
                    e.consume();
                } else if (e.getCode() == KeyCode.ENTER) {
                    int focusIndex = addchildListTable.getSelectionModel().getFocusedIndex();
                    if (focusIndex == -1) {
                        return;
                    }
                    TablePosition tp = addchildListTable.getFocusModel().getFocusedCell();
                    TableColumn s = tp.getTableColumn();
                    String colid = s.getId();
                    // Enter moves down only from the name column; in other columns the key is
                    // consumed and does nothing.
                    if (colid != null && focusIndex < addchildListTable.getItems().size() && colid.equals("name")) {
                        addchildListTable.getSelectionModel().selectBelowCell();
                        addchildListTable.scrollTo(focusIndex);
                    }
                    e.consume();
                } else if (addchildListTable.getEditingCell() == null) {
                    // Only when no cell is already editing, a letter or digit opens the focused
                    // cell for editing; the key is not consumed. EditingCell ignores this on empty
                    // rows.
                    if (e.getCode().isLetterKey() || e.getCode().isDigitKey()) {
                        TablePosition focusedCellPosition =
                                addchildListTable.getFocusModel().getFocusedCell();
                        addchildListTable.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
                    }
                }
            }
        });

        // Remembers whether the last key was Escape, so a cancelled edit does not commit its text
        addchildListTable.setOnKeyPressed(e -> lastCancelled = e.getCode() == KeyCode.ESCAPE);

        checkColumn = new TableColumn(" ");
        checkColumn.setMinWidth(50);
        checkColumn.setMaxWidth(50);
        checkColumn.setPrefWidth(50);
        checkColumn.setCellFactory(CheckBoxTableCell.forTableColumn(checkColumn));
        // The check column is bound to each row's "selected" property, the same flag that the
        // select-all handler sets and the REMOVE handler reads.
        checkColumn.setCellValueFactory(new PropertyValueFactory<ModuleName, Boolean>("selected"));
        checkColumn.setEditable(true);

        itemColumn = new TableColumn("IO Index");
        itemColumn.setCellValueFactory(new PropertyValueFactory<>("IOIndex"));
        itemColumn.setPrefWidth(180);
        itemColumn.setId("IOIndex");
        
        // Only the column header changes with the kind; GPO and GPI keep the "IO Index" header.
        if(name.equals("ADC"))
        {
            itemColumn.setText("ADC Index");
        }
        else if(name.equals("RELAY"))
        {
            itemColumn.setText("Relay Index");
        }
        

        nameColumn = new TableColumn("Name");
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        // EditingCell replaces the default cell, so edits reach the row through cancelEdit rather
        // than through a commit.
        nameColumn.setCellFactory(e -> new EditingCell());
        nameColumn.setPrefWidth(180);
        nameColumn.setId("name");
       
        addchildListTable.getColumns().addAll(checkColumn,itemColumn, nameColumn);
        // The rows are placed in a new observable list, but the ModuleName objects themselves are
        // shared, so changes to their properties are visible to the caller's objects.
        addchildListTable.setItems(FXCollections.observableArrayList(ioList));

        centerStackPane.getChildren().add(addchildListTable);
        centerStackPane.setPadding(new Insets(10));

        centerStackPane.setStyle("-fx-background-color:#35607e;");
        
        HBox hBox = new HBox();
        hBox.setStyle("-fx-background-color:#35607e;");

        Button addButton = new Button("REMOVE");
        addButton.setDefaultButton(true);
        
        
        
        // With no entries there is nothing to remove, so REMOVE starts disabled.
        if(ioList.size()==0)
        {
            addButton.setDisable(true);
        }
        addButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // j counts the checked rows; zero shows a warning and the dialog stays open.
                int j=0;
                List<ModuleName> selectedList=addchildListTable.getItems();
                for(int i=0;i<selectedList.size();i++)
            {
                    if(selectedList.get(i).isSelected()==true)
                    {
                        j++;
                    }
            }
                
                if (j==0)
                {
                     Alert alert = new Alert(Alert.AlertType.WARNING, "Please select which one you have to delete", ButtonType.OK);
                            alert.showAndWait();
                }
                
                if(j>0)
                {
                    String msgInfo = "IO Index";
                    
                    if(name.equals("ADC"))
                    {
                        msgInfo = "ADC Index";
                    }
                    else if(name.equals("RELAY"))
                    {
                        msgInfo = "Relay Index";
                    }
                    
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure to remove all selected objects?", ButtonType.YES, ButtonType.NO);
                    alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) 
            {
                // Each checked row gets its own load, remove and save cycle, so every removal
                // reaches the file before the next one starts. Two checked rows mean two full
                // reads and writes. If name matches none of the four kinds, nothing is removed but
                // the file is still saved.
                ModuleModel modulemodel=new ModuleModel();
            for(int i=0;i<selectedList.size();i++)
            {
                if(selectedList.get(i).isSelected()==true)
                {
                    deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
                    if(name.equals("GPO"))
                    {
                        deviceNameMapper.removeGpoNameSerialMapping(selectedList.get(i).getIOIndex());
                    }
                    
                    if(name.equals("GPI"))
                    {
                        deviceNameMapper.removeGpiNameSerialMapping(selectedList.get(i).getIOIndex());
                    }
                    
                    if(name.equals("ADC"))
                    {
                        deviceNameMapper.removeAdcNameSerialMapping(selectedList.get(i).getIOIndex());
                    }
                    
                    if(name.equals("RELAY"))
                    {
                        deviceNameMapper.removeRelayNameSerialMapping(selectedList.get(i).getIOIndex());
                    }
                    
                    
                    modulemodel.saveNameMappings(deviceNameMapper,deviceInfo);
                }
               
            }       stage.close();
        }
                }

            }
        });
        
        
        Button cancelButton = new Button("CANCEL");
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.close();
            }
        });
        Label label = new Label();
        hBox.setSpacing(10);
        hBox.setAlignment(Pos.BOTTOM_RIGHT);
        hBox.setPadding(new Insets(15, 12, 15, 12));
        hBox.getChildren().addAll(addButton, cancelButton, label);
       
        borderPane.setTop(gridPane);
        borderPane.setCenter(centerStackPane);
        borderPane.setBottom(hBox);
        // Escape anywhere in the layout closes the dialog without removing anything.
        borderPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent t) {
                    KeyCode key = t.getCode();
                    if (key == KeyCode.ESCAPE) {
                        stage.close();
                    }
                
            }
        });
        
        // Pressing near the bottom-right corner resizes the window; anywhere else drags it
         borderPane.setOnMousePressed(event -> {
            // A press within 10 px of both the right edge and the bottom edge starts a resize. For
            // example, in a 550x400 window a press at (545,395) sets dx=5 and dy=5, and dragging
            // to (600,450) then gives a size of 605x455.
            if (event.getX() > stage.getWidth() - 10 && event.getX() < stage.getWidth() + 10 && event.getY() > stage.getHeight() - 10 && event.getY() < stage.getHeight() + 10) {
                resizebottom = true;
                dx = stage.getWidth() - event.getX();
                dy = stage.getHeight() - event.getY();
            } else {
                resizebottom = false;
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        borderPane.setOnMouseDragged(event -> {
            if (!resizebottom) {
                // The window is moved by the pointer's screen position minus its scene offset at
                // the press, which keeps the grabbed point under the pointer.
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            } else {
                stage.setWidth(event.getX() + dx);
                stage.setHeight(event.getY() + dy);
            }
        });
        

        // The modal setting blocks input to the application's other windows while the dialog is
        // shown.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.toFront();
        stage.setTitle("Add Child Device");
        Scene scene = new Scene(borderPane, 550, 400);
        stage.setScene(scene);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initStyle(StageStyle.TRANSPARENT);
        // The stylesheet is looked up next to this class, and the lookup must find it; a missing
        // resource fails here, before the window is shown.
        scene.getStylesheets().add(getClass().getResource("AddChildDevice.css").toExternalForm());
        stage.showAndWait();

    }

   

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void addDevice() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Requires deviceInfo. If the file is missing, deviceNameMapper starts as an empty model. If
     * parsing fails, the stack trace is printed and deviceNameMapper keeps its previous value,
     * which may be null.
     */
    public void loadNameMappings() {
        File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml");
        if (DeviceNameMappingsFile.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                deviceNameMapper = (ModuleModel) unmarshaller.unmarshal(DeviceNameMappingsFile);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        } else {
            deviceNameMapper = new ModuleModel();
        }
    }
    
    /**
     * index must be a decimal integer, because parseInt throws before anything changes. The call
     * requires deviceNameMapper to be loaded first. GPO and RELAY mappings take an extra false
     * argument that the other two kinds do not. The whole model is saved after each add.
     */
    public void addDeviceNameSerialMapping(String gpoName, String index, String referenceName) {
                int indexs=Integer.parseInt(index);
               
                if(name.equals("GPO"))
                {
                    deviceNameMapper.addGpoNameSerialMapping(gpoName,indexs,referenceName,childInformation,false);
                }
                
                if(name.equals("GPI"))
                {
                    deviceNameMapper.addGpiNameSerialMapping(gpoName,indexs,referenceName,childInformation);
                }
                
                if(name.equals("ADC"))
                {
                    deviceNameMapper.addAdcNameSerialMapping(gpoName,indexs,referenceName,childInformation);
                }
                
                if(name.equals("RELAY"))
                {
                    deviceNameMapper.addRelayNameSerialMapping(gpoName,indexs,referenceName,childInformation,false);
                }
                
                
                saveNameMappings();
           
    }
    
    /**
     * Overwrites the device's mapping file with formatted UTF-8 XML of the whole model; the writer
     * is closed by try-with-resources, and any failure is only printed, so callers cannot tell
     * that the save failed.
     */
    public void saveNameMappings() {
        try {
            JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(deviceNameMapper, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the state of the source checkbox onto every row; the event source must be a CheckBox
     * or the cast throws.
     */
    public void selectAllBoxes(ActionEvent e) {
        
        List<ModuleName> itemsearchlist = addchildListTable.getItems();
        for (ModuleName item : itemsearchlist) {
            item.setSelected(((CheckBox) e.getSource()).isSelected());
        }
    }

   
   
   
    /**
     * Shows plain text normally and swaps in a TextField while editing; the typed text is written
     * back only when the edit ends through cancelEdit.
     */
    private class EditingCell extends TableCell<ModuleName, String> {

        private TextField textField;
        private SimpleStringProperty modelValue;

        public EditingCell() {
        }

        @Override
        public void startEdit() {
            // Empty rows never enter edit mode, which also keeps modelValue and textField from
            // being used for a cell that has no row.
            if (!isEmpty()) {
                super.startEdit();
                createTextField();
                setText(null);
                setGraphic(textField);
                textField.requestFocus();
                textField.selectAll();
                // Keeps the row's name property so cancelEdit can write to it; the cast works only
                // if the row exposes that value as a SimpleStringProperty.
                modelValue = (SimpleStringProperty) getTableColumn().getCellObservableValue(getIndex());
            }
        }

        // Leaving the cell keeps the typed text unless the edit was cancelled with Escape
        @Override
        public void cancelEdit() {
            // The plain text is restored before the write; setting the property afterwards updates
            // the row object, and the bound cell then shows the new value.
            super.cancelEdit();
            setText(getItem());
            setGraphic(null);
            if (!lastCancelled) {
                modelValue.set(textField.getText());
            }
        }

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // A refresh during editing puts the current item back into the open field instead
                // of dropping the editor.
                if (isEditing()) {
                    if (textField != null) {
                        textField.setText(getString());
                    }
                    setText(null);
                    setGraphic(textField);
                } else {
                    setText(getString());
                    setGraphic(null);
                }
            }
        }

        private void createTextField() {
            textField = new TextField(getString());
            // The field is made slightly narrower than the cell, by twice the graphic gap, so it
            // fits inside the cell.
            textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        }

        private String getString() {
            // A null item is shown as an empty string in both the label and the editor.
            return getItem() == null ? "" : getItem().toString();
        }
    }
}
